/*
 * Binds ResponseReader to SharedAccessState; SharedAccessDao obtains this DAO through DaoFactory
 * to delete states by example.
 */
package welroren.secsignersigg;

import welroren.mobile.portal.bo.SharedAccessState;

public class SharedAccessStateDao extends ResponseReader<SharedAccessState> {

    public SharedAccessStateDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected SharedAccessState createEmptyEntity() {
        return new SharedAccessState();
    }
}
