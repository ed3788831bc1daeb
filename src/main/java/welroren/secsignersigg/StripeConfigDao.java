package welroren.secsignersigg;

import welroren.mobile.bo.StripeConfig;

/** The organisations' Stripe accounts (table StripeConfig). */
public class StripeConfigDao extends ResponseReader<StripeConfig> {

   public StripeConfigDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected StripeConfig createEmptyEntity() {
      return new StripeConfig();
   }
}
