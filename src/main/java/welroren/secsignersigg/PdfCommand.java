/*
 * Holds a content-stream operator packed into an int, with its operand tokens as raw bytes, and
 * turns both back into text.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** One content-stream operator with its raw operand tokens. */
public class PdfCommand {
   /** The operator's bytes packed big-endian, e.g. b* = 98 * 256 + 42. */
   public final int operator;
   public final List<byte[]> operands;

   public PdfCommand(int operator, List<byte[]> operands) {
      this.operator = operator;
      this.operands = operands;
   }

   public int operandCount() {
      return operands.size();
   }

   public String operatorName() {
      StringBuilder sb = new StringBuilder();
      // Takes the low byte first and inserts it at the front, so 98 * 256 + 42 gives "*" and then
      // "b*"; operator 0 gives an empty name.
      for (int op = operator; op != 0; op >>>= 8) {
         sb.insert(0, (char) (op & 0xFF));
      }
      return sb.toString();
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      for (byte[] o : operands) {
         // Each byte maps to one char, and each operand is followed by a space, e.g. "1 0 0 1 0 0
         // cm".
         sb.append(new String(o, StandardCharsets.ISO_8859_1)).append(' ');
      }
      return sb.append(operatorName()).toString();
   }
}
