package welroren.secsignersigg;

import java.sql.Connection;

/**
 * This class handles the admin pages
 *
 */
public class AdminConnectionPage extends AdminConnectionPageBase {
    public AdminConnectionPage(BaseBrokerRequestHandler handler, Connection conn) {
        super(handler, conn);
    }
}
