package welroren.secsignersigg;

/** The kinds of portfolio metadata, by the prefix of their names ("redirect", "customer", "app"). */
public final class DataTypeChecker {

   private DataTypeChecker() {
   }

   public static boolean isRedirectData(String name) {
      return hasPrefix(name, "redirect");
   }

   public static boolean isCustomerData(String name) {
      return hasPrefix(name, "customer");
   }

   public static boolean isAppData(String name) {
      return hasPrefix(name, "app");
   }

   private static boolean hasPrefix(String name, String prefix) {
      return name != null && name.toLowerCase().startsWith(prefix);
   }
}
