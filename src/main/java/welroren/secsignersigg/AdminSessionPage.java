package welroren.secsignersigg;

import java.sql.Connection;

/**
 * This class handles the admin pages
 *
 */
public class AdminSessionPage extends AdminSessionPageBase {
    public AdminSessionPage(BaseBrokerRequestHandler handler, Connection conn) {
        super(handler, conn);
    }
}
