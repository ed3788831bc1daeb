package welroren.secsignersigg;

/**
 * Base of the PDF object model. An object read as (or registered with the writer as) an indirect
 * object carries its number; a direct object has number 0.
 */
public abstract class PdfObject implements PdfResourceRef {
   int objectNumber;
   int generation;

   @Override
   public int getObjectNumber() {
      return objectNumber;
   }

   /** A reference to this indirect object. */
   public PdfReference getReference() {
      return new PdfReference(objectNumber, generation);
   }

   /** A copy that keeps the object number, so it can replace the original in an update. */
   @Override
   public abstract PdfObject copy();

   /** Writes the object in PDF syntax, one char per byte (ISO-8859-1). */
   abstract void write(StringBuilder out);

   /** Writes a contained value: an indirect object placed by value is written as its reference. */
   static void writeValue(PdfObject value, StringBuilder out) {
      if (value == null) {
         out.append("null");
      } else if (value.objectNumber > 0 && !(value instanceof PdfReference)) {
         value.getReference().write(out);
      } else {
         value.write(out);
      }
   }

   <T extends PdfObject> T numbered(T copy) {
      copy.objectNumber = objectNumber;
      copy.generation = generation;
      return copy;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      write(sb);
      return sb.toString();
   }
}
