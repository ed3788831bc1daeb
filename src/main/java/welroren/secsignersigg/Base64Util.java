package welroren.secsignersigg;

/** Another name of the Base64 helpers, {@link Base64Codec}. */
public final class Base64Util {

   private Base64Util() {
   }

   public static String encode(byte[] data) {
      return Base64Codec.encode(data);
   }
}
