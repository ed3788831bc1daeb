/*
 * Holds a PDF string as raw bytes. The text constructor picks Latin-1 or UTF-16BE with a
 * byte-order mark, and getValue reverses that choice. Strings are written in hex form and compare
 * equal by bytes.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A PDF string: bytes, read as UTF-16BE after a byte-order mark and as Latin-1 otherwise. */
public class PdfString extends PdfObject {
   private final byte[] bytes;

   /** Latin-1 where every char fits, else UTF-16BE with a byte-order mark. */
   public PdfString(String text) {
      // Tests UTF-16 code units. "é" (233) stays one Latin-1 byte, while "€" switches the whole
      // text to UTF-16BE: 2 mark bytes plus 2 bytes, 4 in all.
      boolean latin = text.chars().allMatch(c -> c < 256);
      if (latin) {
         this.bytes = text.getBytes(StandardCharsets.ISO_8859_1);
      } else {
         byte[] u = text.getBytes(StandardCharsets.UTF_16BE);
         this.bytes = new byte[u.length + 2];
         bytes[0] = (byte) 0xFE;
         bytes[1] = (byte) 0xFF;
         System.arraycopy(u, 0, bytes, 2, u.length);
      }
   }

   public PdfString(byte[] bytes) {
      // The array is stored as given and not copied, and copy() shares it too.
      this.bytes = bytes;
   }

   public String getValue() {
      if (bytes.length >= 2 && bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {
         return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE);
      }
      return new String(bytes, StandardCharsets.ISO_8859_1);
   }

   byte[] getBytes() {
      return bytes;
   }

   @Override
   public PdfString copy() {
      return numbered(new PdfString(bytes));
   }

   @Override
   void write(StringBuilder out) {
      // Hex form writes any byte without escaping. For example, bytes 0x41 0x0A are written as
      // <410A>.
      out.append('<').append(Hex.encode(bytes)).append('>');
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof PdfString && Arrays.equals(((PdfString) o).bytes, bytes);
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(bytes);
   }
}
