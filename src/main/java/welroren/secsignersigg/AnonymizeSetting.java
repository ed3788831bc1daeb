package welroren.secsignersigg;

/** Whether document names are anonymized before documents go to the remote signature service. */
public enum AnonymizeSetting {

   DISABLED, ENABLED;

   /** "true", "1" or "enabled" (any case) is ENABLED; anything else, null included, DISABLED. */
   public static AnonymizeSetting fromString(String value) {
      return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim())
            || "enabled".equalsIgnoreCase(value.trim())) ? ENABLED : DISABLED;
   }
}
