/*
 * Binds ResponseReader to PortalConfig; createEmptyEntity hands the inherited reader a fresh,
 * empty PortalConfig whenever asked.
 */
package welroren.secsignersigg;

import welroren.mobile.portal.bo.PortalConfig;

public class PortalConfigDao extends ResponseReader<PortalConfig> {

    public PortalConfigDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected PortalConfig createEmptyEntity() {
        return new PortalConfig();
    }
}
