package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database by name; every name is the program's database. Its connections for reading are
 * one shared connection in auto-commit mode, which its users need not close.
 */
public class Database {

   private final AppContext appContext;
   private volatile Connection shared;

   Database(AppContext appContext) {
      this.appContext = appContext;
   }

   public synchronized SecPkiConnection open() throws SQLException {
      if (shared == null || shared.isClosed()) {
         shared = appContext.openConnection();
         shared.setAutoCommit(true);
      }
      return new SecPkiConnection(shared);
   }
}
