package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.mobile.bo.SamlAttrSrvProv;

/** Links of SAML response attributes to service providers. */
public class SamlAttrSrvProvDao extends ResponseReader<SamlAttrSrvProv> {

   public SamlAttrSrvProvDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected SamlAttrSrvProv createEmptyEntity() {
      return new SamlAttrSrvProv();
   }

   /** Deletes the links that match the filter; returns their number. */
   public long deleteMatching(SamlAttrSrvProv filter, Connection conn) throws DatabaseException, SQLException {
      return deleteByExample(filter, conn);
   }
}
