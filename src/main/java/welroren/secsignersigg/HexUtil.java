package welroren.secsignersigg;

/** Hex text of bytes under the name the certificate code uses; see Hex. */
public final class HexUtil {

   private HexUtil() {
   }

   public static String toHexString(byte[] data) {
      return Hex.toHexString(data);
   }
}
