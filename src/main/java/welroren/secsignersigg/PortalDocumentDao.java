/*
 * Binds ResponseReader to PortalDocument; createEmptyEntity hands the inherited reader a fresh,
 * empty PortalDocument each time it is called.
 */
package welroren.secsignersigg;

import welroren.mobile.portal.bo.PortalDocument;

public class PortalDocumentDao extends ResponseReader<PortalDocument> {

    public PortalDocumentDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected PortalDocument createEmptyEntity() {
        return new PortalDocument();
    }
}
