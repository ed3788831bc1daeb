package welroren.secsignersigg;

/** Object helpers. */
public final class ObjectUtils {

   private ObjectUtils() {
   }

   /** True only for Boolean.TRUE; null counts as false. */
   public static boolean isTrue(Boolean value) {
      return Boolean.TRUE.equals(value);
   }
}
