package welroren.secsignersigg;

import java.sql.Connection;

/** A connection to the PKI database ("secpkidb", the program's database). */
public class SecPkiConnection {

   private final Connection connection;

   SecPkiConnection(Connection connection) {
      this.connection = connection;
   }

   public Connection getConnection() {
      return connection;
   }
}
