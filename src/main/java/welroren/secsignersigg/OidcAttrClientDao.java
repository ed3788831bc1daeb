package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.OidcAttrClient;

/** Links of ID token claims to OpenID Connect clients. */
public class OidcAttrClientDao extends ResponseReader<OidcAttrClient> {

   public OidcAttrClientDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected OidcAttrClient createEmptyEntity() {
      return new OidcAttrClient();
   }

   /** Deletes the links that match the filter; returns their number. */
   public long deleteMatching(OidcAttrClient filter, Connection conn) throws DatabaseException, SQLException {
      return deleteByExample(filter, conn);
   }
}
