package welroren.secsignersigg;

/** The names of the workflow action types: texts "wflactiontype.<id>" ({0}: the service name). */
public final class ActionTypeNames {

   private ActionTypeNames() {
   }

   /** The type's name, or its id when there is no text for it. */
   public static String getName(int typeId, String serviceName, Long tenantId) {
      String text = LocalizationLookup.lookup("wflactiontype." + typeId, "en", null);
      return text == null ? String.valueOf(typeId) : text.replace("{0}", String.valueOf(serviceName));
   }
}
