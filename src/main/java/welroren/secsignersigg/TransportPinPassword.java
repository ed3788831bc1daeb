package welroren.secsignersigg;

/**
 * The transport PIN used with PACE.
 */
public class TransportPinPassword extends AbstractPassword {

   public TransportPinPassword(String transportPIN) {
       super(transportPIN);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getPasswordName() {
       return "PIN.T";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getPasswordId() {
       // The transport PIN is used with PACE under the PIN's password ID 3; only the name "PIN.T" differs.
       return  3;
   }

}
