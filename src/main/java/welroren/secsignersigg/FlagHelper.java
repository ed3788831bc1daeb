package welroren.secsignersigg;

/** Flags that may be null. */
public final class FlagHelper {

   private FlagHelper() {
   }

   /** True only for Boolean.TRUE. */
   public static boolean isTrue(Boolean flag) {
      return Boolean.TRUE.equals(flag);
   }
}
