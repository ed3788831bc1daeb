/*
 * Binds ResponseReader to SortOrderType; createEmptyEntity hands the inherited reader a fresh,
 * empty SortOrderType each time it is called.
 */
package welroren.secsignersigg;

import welroren.mobile.portal.bo.SortOrderType;

public class SortOrderTypeDao extends ResponseReader<SortOrderType> {

    public SortOrderTypeDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected SortOrderType createEmptyEntity() {
        return new SortOrderType();
    }
}
