package welroren.secsignersigg;

import welroren.mobile.bo.MobileDevice;

/** The mobile devices of the SecSign IDs (table MobileDevice). */
public class MobileDeviceDao extends ResponseReader<MobileDevice> {

   public MobileDeviceDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected MobileDevice createEmptyEntity() {
      return new MobileDevice();
   }
}
