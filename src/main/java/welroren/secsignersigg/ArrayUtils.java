package welroren.secsignersigg;

/** Array helpers. */
public final class ArrayUtils {

   private ArrayUtils() {
   }

   public static boolean isNotEmpty(Object[] array) {
      return array != null && array.length > 0;
   }

   /**
    * Compares two byte arrays element by element, the shorter one first when one is a prefix of
    * the other; null sorts before any array.
    * @param signed true to compare the bytes as signed values, false as unsigned
    */
   public static int compare(byte[] a, byte[] b, boolean signed) {
      if (a == null || b == null)
         return a == b ? 0 : a == null ? -1 : 1;
      return signed ? java.util.Arrays.compare(a, b) : java.util.Arrays.compareUnsigned(a, b);
   }

   public static boolean isEmpty(Object[] array) {
      return !isNotEmpty(array);
   }
}
