/*
 * Binds ResponseReader to PortalFolder; createEmptyEntity hands the inherited reader a fresh,
 * empty PortalFolder whenever asked.
 */
package welroren.secsignersigg;

import welroren.mobile.portal.bo.PortalFolder;

public class PortalFolderDao extends ResponseReader<PortalFolder> {

    public PortalFolderDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected PortalFolder createEmptyEntity() {
        return new PortalFolder();
    }
}
