/*
 * Binds ResponseReader to SortType; createEmptyEntity hands the inherited reader a fresh, empty
 * SortType whenever asked.
 */
package welroren.secsignersigg;

import welroren.mobile.portal.bo.SortType;

public class SortTypeDao extends ResponseReader<SortType> {

    public SortTypeDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected SortType createEmptyEntity() {
        return new SortType();
    }
}
