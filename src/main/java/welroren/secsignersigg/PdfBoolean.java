/*
 * The two PDF booleans as shared constants; the private constructor allows no others.
 */
package welroren.secsignersigg;

/** The PDF values true and false. */
public final class PdfBoolean extends PdfObject {
   public static final PdfBoolean TRUE = new PdfBoolean(true);
   public static final PdfBoolean FALSE = new PdfBoolean(false);

   private final boolean value;

   private PdfBoolean(boolean value) {
      this.value = value;
   }

   @Override
   public PdfBoolean copy() {
      // A copy is the same constant, since the value never changes.
      return this;
   }

   @Override
   void write(StringBuilder out) {
      out.append(value);
   }
}
