package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Turns the text form of a Windows security identifier ("S-1-5-21-...") into the binary form an
 * Active Directory objectSid holds: revision, count of sub-authorities, the 48-bit authority
 * big-endian, then each sub-authority as 32 bits little-endian.
 */
public final class SidEncoder {

   private SidEncoder() {
   }

   public static byte[] encode(String sid) throws ParseException {
      String[] parts = sid.split("-");
      if (parts.length < 3 || !parts[0].equalsIgnoreCase("S")) {
         throw new ParseException("Not a SID: " + sid, 0);
      }
      try {
         int count = parts.length - 3;
         byte[] result = new byte[8 + 4 * count];
         result[0] = (byte) Integer.parseInt(parts[1]);
         result[1] = (byte) count;
         long authority = Long.parseLong(parts[2]);
         for (int i = 0; i < 6; i++) {
            result[7 - i] = (byte) (authority >>> (8 * i));
         }
         for (int i = 0; i < count; i++) {
            long subAuthority = Long.parseLong(parts[3 + i]);
            for (int j = 0; j < 4; j++) {
               result[8 + 4 * i + j] = (byte) (subAuthority >>> (8 * j));
            }
         }
         return result;
      } catch (NumberFormatException e) {
         throw new ParseException("Not a SID: " + sid, 0);
      }
   }
}
