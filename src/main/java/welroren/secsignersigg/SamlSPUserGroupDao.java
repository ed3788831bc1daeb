package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.SamlSPUserGroup;

/** Links of SAML service providers to user groups. */
public class SamlSPUserGroupDao extends ResponseReader<SamlSPUserGroup> {

   public SamlSPUserGroupDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected SamlSPUserGroup createEmptyEntity() {
      return new SamlSPUserGroup();
   }

   /** Deletes the links that match the filter; returns their number. */
   public long deleteMatching(SamlSPUserGroup filter, Connection conn) throws DatabaseException, SQLException {
      return deleteByExample(filter, conn);
   }
}
