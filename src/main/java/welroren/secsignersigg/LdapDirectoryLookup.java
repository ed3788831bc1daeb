package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Finds the LDAP directories of an organisation (table LdapUser) by name or id.
 */
public class LdapDirectoryLookup extends ResponseReader<LdapUser> {

   public LdapDirectoryLookup(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected LdapUser createEmptyEntity() {
      return new LdapUser();
   }

   /** The organisation's directory of this name. */
   public LdapUser findDirectory(String name, Long orgId, Connection conn)
         throws DatabaseException, SQLException {
      LdapUser example = new LdapUser();
      example.setName(name);
      example.setAttribute("orgId", orgId);
      return extractSingle(selectByExample(example, conn), "LDAP directory", name, true);
   }

   /** The organisation's directory of this id if it is active. */
   public LdapUser getActiveDirectory(Long directoryId, Long orgId, Connection conn)
         throws DatabaseException, SQLException {
      LdapUser example = new LdapUser();
      example.setId(directoryId);
      example.setAttribute("orgId", orgId);
      example.setAttribute("active", Boolean.TRUE);
      return extractSingle(selectByExample(example, conn), "active LDAP directory",
            String.valueOf(directoryId), true);
   }
}
