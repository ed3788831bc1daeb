package welroren.secsignersigg;

/** Another name of {@link BooleanUtils}. */
public final class BooleanUtil extends BooleanUtils {

   private BooleanUtil() {
   }

   /** Whether both are null or equal. */
   public static boolean equal(Object a, Object b) {
      return isEqual(a, b);
   }
}
