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

   /** The value plus one; null counts as 0. */
   public static Long increment(Long value) {
      return value == null ? 1L : value + 1;
   }

   public static <T> T defaultIfNull(T value, T defaultValue) {
      return value != null ? value : defaultValue;
   }
}
