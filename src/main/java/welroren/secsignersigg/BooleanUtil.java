package welroren.secsignersigg;

import java.util.Objects;

/** Small checks on flags and values. */
public final class BooleanUtil {

   private BooleanUtil() {
   }

   /** Whether the value is Boolean.TRUE. */
   public static boolean isTrue(Boolean value) {
      return Boolean.TRUE.equals(value);
   }

   /** Whether both are null or equal. */
   public static boolean equal(Object a, Object b) {
      return Objects.equals(a, b);
   }
}
