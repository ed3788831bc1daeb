package welroren.secsignersigg;

import java.math.BigDecimal;

/** A PDF real number. */
public class PdfReal extends PdfObject {
   private final double value;

   public PdfReal(double value) {
      this.value = value;
   }

   /** The value of a PdfInteger or PdfReal, or the default for anything else. */
   static double number(PdfObject o, double dflt) {
      if (o instanceof PdfInteger) {
         return ((PdfInteger) o).intValue();
      }
      return o instanceof PdfReal ? ((PdfReal) o).value : dflt;
   }

   @Override
   public PdfReal copy() {
      return numbered(new PdfReal(value));
   }

   @Override
   void write(StringBuilder out) {
      out.append(BigDecimal.valueOf(value).stripTrailingZeros().toPlainString());
   }
}
