package welroren.secsignersigg;

/** The licence's counted units (e.g. eID verifications); the licence here holds none. */
public final class LicenceCounter {

   private static final LicenceCounter INSTANCE = new LicenceCounter();

   private LicenceCounter() {
   }

   public static LicenceCounter getInstance() {
      return INSTANCE;
   }

   /** Takes units from the licence; there are none left to take. */
   public void consume(int units) throws LicenceExhaustedException {
      throw new LicenceExhaustedException("The licence holds no units (" + units + " requested)");
   }
}
