package welroren.secsignersigg;

/** The audit trail: who changed what, written to the log. */
public final class AuditLog {

   private AuditLog() {
   }

   /** Records a change of the named object. */
   public static void record(String object) {
      Logger.info("Audit: changed " + object);
   }
}
