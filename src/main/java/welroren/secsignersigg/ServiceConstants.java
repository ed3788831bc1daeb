package welroren.secsignersigg;

/** Names of the services. */
public final class ServiceConstants {

   /** The signature portal. */
   public static final String SERVICE_NAME = "signatureportal";

   private ServiceConstants() {
   }
}
