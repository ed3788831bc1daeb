package welroren.secsignersigg;

import java.util.Objects;

/** Helpers for flags and values that stand for numbers or flags. */
public class BooleanUtils {

   protected BooleanUtils() {
   }

   /** The value as an Integer: a number, a decimal text, or true (1) and false (0); else null. */
   public static Integer toInteger(Object value) {
      if (value instanceof Number) {
         return ((Number) value).intValue();
      } else if (value instanceof Boolean) {
         return (Boolean) value ? 1 : 0;
      } else if (value != null) {
         try {
            return Integer.valueOf(value.toString().trim());
         } catch (NumberFormatException e) {
            return null;
         }
      }
      return null;
   }

   /** Whether both are null or equal. */
   public static boolean isEqual(Object a, Object b) {
      return Objects.equals(a, b);
   }

   public static boolean isTrue(Boolean value) {
      return Boolean.TRUE.equals(value);
   }

   public static boolean isFalse(Boolean value) {
      return Boolean.FALSE.equals(value);
   }

   /** Whether a flag is set: TRUE or a number other than 0. */
   public static boolean isSet(Object value) {
      Integer number = toInteger(value);
      return number != null && number != 0;
   }

   /** The value plus one; null counts as 0. */
   public static Long increment(Long value) {
      return value == null ? 1L : value + 1;
   }

   public static <T> T defaultIfNull(T value, T defaultValue) {
      return value != null ? value : defaultValue;
   }
}
