package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/** A PDF integer. */
public class PdfInteger extends PdfObject {
   /** Bit depth an inline image gets when its header does not give one. */
   public static final PdfInteger DEFAULT_BITS_PER_COMPONENT = new PdfInteger(8);

   private final int value;

   public PdfInteger(int value) {
      this.value = value;
   }

   public int intValue() {
      return value;
   }

   /** Parses a content-stream integer token; throws NumberFormatException for other text. */
   public static int parse(byte[] token) {
      return Integer.parseInt(new String(token, StandardCharsets.ISO_8859_1).trim());
   }

   @Override
   public PdfInteger copy() {
      return numbered(new PdfInteger(value));
   }

   @Override
   void write(StringBuilder out) {
      out.append(value);
   }
}
