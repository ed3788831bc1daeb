package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.OidcClientUsrGroup;

/** Links of OpenID Connect clients to user groups. */
public class OidcClientUsrGroupDao extends ResponseReader<OidcClientUsrGroup> {

   public OidcClientUsrGroupDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected OidcClientUsrGroup createEmptyEntity() {
      return new OidcClientUsrGroup();
   }

   /** Deletes the links that match the filter; returns their number. */
   public long deleteMatching(OidcClientUsrGroup filter, Connection conn) throws DatabaseException, SQLException {
      return deleteByExample(filter, conn);
   }
}
