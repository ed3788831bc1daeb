package welroren.secsignersigg;

/**
 * The PIN used with PACE.
 */
public class PinPassword extends AbstractPassword {

   public PinPassword(String pin) {
       super(pin);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getPasswordName() {
       return  "PIN";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getPasswordId() {
       // Password ID 3 goes with the name "PIN". The transport PIN uses the same ID.
       return  3;
   }

}
