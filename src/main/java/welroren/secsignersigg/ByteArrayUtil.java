/*
 * Joins two byte arrays into a new array of their combined length; a null argument throws
 * NullPointerException.
 */
package welroren.secsignersigg;

/** Byte array helpers. */
public final class ByteArrayUtil {

   private ByteArrayUtil() {
   }

   /** a followed by b. */
   public static byte[] concat(byte[] a, byte[] b) {
      byte[] result = new byte[a.length + b.length];
      System.arraycopy(a, 0, result, 0, a.length);
      System.arraycopy(b, 0, result, a.length, b.length);
      return result;
   }
}
