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
       // Password ID 11 goes with the name "PIN.T". It must stay distinct from the PIN's 3.
       return  11;
   }

}
