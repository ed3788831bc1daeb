/*
 * Stands for "n g R" and never changes. Both copy and getReference return this, and equality
 * compares only the number and the generation.
 */
package welroren.secsignersigg;

/** An indirect reference "n g R"; the dictionary holding it resolves it through its document. */
public class PdfReference extends PdfObject {

   public PdfReference(int objectNumber, int generation) {
      this.objectNumber = objectNumber;
      this.generation = generation;
   }

   @Override
   public PdfReference getReference() {
      return this;
   }

   @Override
   public PdfReference copy() {
      return this;
   }

   @Override
   void write(StringBuilder out) {
      out.append(objectNumber).append(' ').append(generation).append(" R");
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof PdfReference && ((PdfReference) o).objectNumber == objectNumber
            && ((PdfReference) o).generation == generation;
   }

   @Override
   public int hashCode() {
      // For example, 12 0 R hashes to 372. References equal under equals always get the same hash.
      return objectNumber * 31 + generation;
   }
}
