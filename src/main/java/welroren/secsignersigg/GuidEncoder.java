package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Turns the text form of an Active Directory objectGUID ("xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx")
 * into the 16 bytes the directory stores: the first three groups little-endian, the rest as
 * written.
 */
public final class GuidEncoder {

   /** Where each byte of the text's hex digits goes in the binary form. */
   private static final int[] ORDER = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};

   private GuidEncoder() {
   }

   public static byte[] encode(String guid) throws ParseException {
      String hex = guid.replace("-", "");
      if (guid.length() != 36 || hex.length() != 32 || !hex.matches("[0-9a-fA-F]{32}")) {
         throw new ParseException("Not a GUID: " + guid, 0);
      }
      byte[] result = new byte[16];
      for (int i = 0; i < 16; i++) {
         result[i] = (byte) Integer.parseInt(hex.substring(2 * ORDER[i], 2 * ORDER[i] + 2), 16);
      }
      return result;
   }
}
