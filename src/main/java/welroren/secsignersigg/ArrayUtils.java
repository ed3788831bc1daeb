package welroren.secsignersigg;

/** Array helpers. */
public final class ArrayUtils {

   private ArrayUtils() {
   }

   public static boolean isNotEmpty(Object[] array) {
      return array != null && array.length > 0;
   }
}
