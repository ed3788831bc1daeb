/*
 * Binds ResponseReader to ReceiverType; createEmptyEntity hands the inherited reader a fresh,
 * empty ReceiverType whenever asked.
 */
package welroren.secsignersigg;

import welroren.mobile.portal.bo.ReceiverType;

public class ReceiverTypeDao extends ResponseReader<ReceiverType> {

    public ReceiverTypeDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected ReceiverType createEmptyEntity() {
        return new ReceiverType();
    }
}
