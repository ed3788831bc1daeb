/*
 * Binds ResponseReader to PortalNoteFlags; createEmptyEntity hands the inherited reader a fresh,
 * empty PortalNoteFlags each time it is called.
 */
package welroren.secsignersigg;

import welroren.mobile.portal.bo.PortalNoteFlags;

public class PortalNoteFlagsDao extends ResponseReader<PortalNoteFlags> {

    public PortalNoteFlagsDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected PortalNoteFlags createEmptyEntity() {
        return new PortalNoteFlags();
    }
}
