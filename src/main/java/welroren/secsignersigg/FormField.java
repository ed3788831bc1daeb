package welroren.secsignersigg;

/** A terminal field of a document's AcroForm. Changes are registered with the writer. */
public abstract class FormField {
   final PdfDictionary dict;
   private final String name;

   FormField(PdfDictionary dict, String name) {
      this.dict = dict;
      this.name = name;
   }

   /** The full dotted name. */
   public String getName() {
      return name;
   }

   /** Sets annotation flags (/F) of the field's widget, such as FieldFlags.LOCK. */
   public void addFlags(int flags) {
      dict.put("F", new PdfInteger((int) PdfReal.number(dict.get("F"), 0) | flags));
   }

   /** Sets or clears the ReadOnly field flag (bit 1 of /Ff). */
   public void setReadOnly(PdfWriter writer, boolean readOnly) {
      int ff = (int) PdfReal.number(dict.get("Ff"), 0);
      dict.put("Ff", new PdfInteger(readOnly ? ff | 1 : ff & ~1));
      writer.markUpdated(dict);
   }
}
