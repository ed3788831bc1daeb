package welroren.secsignersigg;

/** The names of the eID flows by config type. */
public final class EidFlowNames {

   private EidFlowNames() {
   }

   public static String of(int configType) {
      return configType == 1 ? "eID server" : configType == 2 ? "alternative eID service" : "unknown eID flow " + configType;
   }
}
