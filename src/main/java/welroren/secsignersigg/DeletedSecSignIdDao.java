package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The block list of deleted SecSign IDs of an organisation. An entry holds the hash of the user
 * name (hex SHA-256 of the trimmed lower-case name), not the name; a name is on the list once.
 */
public class DeletedSecSignIdDao {

   public DeletedSecSignIdDao(AppContext appContext, ReaderOptions readerOptions) {
   }

   /** The entries of the organisation, by hash: hash, reason and datecreated. */
   public Map<String, Object> list(Long orgId, Connection con) throws SQLException {
      Map<String, Object> entries = new LinkedHashMap<>();
      try (PreparedStatement st = con.prepareStatement("SELECT UserNameHash, Reason, DateCreated"
            + " FROM DeletedSecSignId WHERE OrgId = ? ORDER BY DeletedSecSignIdId")) {
         st.setLong(1, orgId);
         try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
               Map<String, Object> entry = new LinkedHashMap<>();
               entry.put("hash", rs.getString(1));
               entry.put("reason", rs.getString(2));
               entry.put("datecreated", String.valueOf(rs.getTimestamp(3)));
               entries.put(rs.getString(1), entry);
            }
         }
      }
      return entries;
   }

   /** Adds the name; a name already on the list throws SQLIntegrityConstraintViolationException. */
   public void add(String username, Long orgId, String reason, Connection con) throws SQLException {
      try (PreparedStatement st = con.prepareStatement(
            "INSERT INTO DeletedSecSignId (OrgId, UserNameHash, Reason) VALUES (?, ?, ?)")) {
         st.setLong(1, orgId);
         st.setString(2, hash(username));
         st.setString(3, reason);
         st.executeUpdate();
      }
   }

   /** Whether the name was on the list. */
   public boolean removeByUsername(String username, Long orgId, Connection con) throws SQLException {
      return removeByHash(hash(username), orgId, con);
   }

   /** Whether an entry with the hash was on the list. */
   public boolean removeByHash(String hash, Long orgId, Connection con) throws SQLException {
      try (PreparedStatement st = con.prepareStatement(
            "DELETE FROM DeletedSecSignId WHERE OrgId = ? AND UserNameHash = ?")) {
         st.setLong(1, orgId);
         st.setString(2, hash);
         return st.executeUpdate() > 0;
      }
   }

   static String hash(String username) {
      return HashUtils.sha256(username.trim().toLowerCase(Locale.ROOT));
   }
}
