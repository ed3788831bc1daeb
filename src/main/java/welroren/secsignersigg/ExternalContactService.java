package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The contacts of external signers (table ExternalContact: e-mail address, first and last name). */
@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class ExternalContactService {

   @Inject
   private Connection connection;

   /**
    * The contacts of the organisations (and, if given, of one owner) whose e-mail address is the
    * given one (case ignored), keyed by that address: emailaddress, firstname, lastname.
    */
   public Map<String, Map<String, Object>> findContacts(String emailAddress, Long ownerUserIdId, Set<Long> orgIds)
         throws DatabaseException {
      Map<String, Map<String, Object>> contacts = new LinkedHashMap<>();
      if (orgIds.isEmpty()) {
         return contacts;
      }
      String sql = "SELECT EmailAddress, FirstName, LastName FROM ExternalContact WHERE LOWER(EmailAddress) = LOWER(?)"
            + (ownerUserIdId != null ? " AND OwnerUserIdId = ?" : "")
            + " AND OrgId IN (" + String.join(", ", Collections.nCopies(orgIds.size(), "?")) + ")";
      try (PreparedStatement st = connection.prepareStatement(sql)) {
         int i = 1;
         st.setString(i++, emailAddress);
         if (ownerUserIdId != null) {
            st.setLong(i++, ownerUserIdId);
         }
         for (Long orgId : orgIds) {
            st.setLong(i++, orgId);
         }
         try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
               Map<String, Object> contact = new LinkedHashMap<>();
               contact.put("emailaddress", rs.getString(1));
               contact.put("firstname", rs.getString(2));
               contact.put("lastname", rs.getString(3));
               contacts.put(emailAddress, contact);
            }
         }
      } catch (SQLException e) {
         throw new DatabaseException("Cannot read the contacts of " + emailAddress, e);
      }
      return contacts;
   }
}
