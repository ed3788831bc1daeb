package welroren.secsignersigg;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The caller of one request, as the container hands it to components: the user who signed in,
 * the organisation, and the permission names granted to the user's groups.
 */
public class SessionContext {

   private static final int ITERATIONS = 10000;

   private final String userName;
   private final Long userIdId;
   private final Long orgId;
   private final Set<String> permissions;

   /** A caller who has not signed in. */
   public SessionContext() {
      this(null, null, null, Set.of());
   }

   SessionContext(String userName, Long userIdId, Long orgId, Set<String> permissions) {
      this.userName = userName;
      this.userIdId = userIdId;
      this.orgId = orgId;
      this.permissions = permissions;
   }

   /**
    * Checks the user name and password against the SecSignID table and loads the permission
    * names of the user's groups; null when the user is unknown or the password is wrong.
    */
   public static SessionContext authenticate(String userName, String password, Connection con)
         throws SQLException {
      Long userIdId;
      Long orgId;
      try (PreparedStatement st = con.prepareStatement(
            "SELECT UserIdId, OrgId, Password FROM SecSignID WHERE UserName = ?")) {
         st.setString(1, userName);
         try (ResultSet rs = st.executeQuery()) {
            if (!rs.next() || !verifyPassword(password, rs.getString(3))) {
               return null;
            }
            userIdId = rs.getLong(1);
            orgId = rs.getLong(2);
         }
      }
      Set<String> permissions = new HashSet<>();
      try (PreparedStatement st = con.prepareStatement("SELECT p.Name FROM UserGroupPermission p"
            + " JOIN UserGroupMember m ON m.UserGroupId = p.UserGroupId WHERE m.UserIdId = ?")) {
         st.setLong(1, userIdId);
         try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
               permissions.add(rs.getString(1));
            }
         }
      }
      return new SessionContext(userName, userIdId, orgId, permissions);
   }

   /** The stored form of a password: "pbkdf2$iterations$salt$hash" with a random salt. */
   public static String hashPassword(String password) {
      byte[] salt = new byte[16];
      new SecureRandom().nextBytes(salt);
      return "pbkdf2$" + ITERATIONS + "$" + Base64.getEncoder().encodeToString(salt) + "$"
            + Base64.getEncoder().encodeToString(pbkdf2(password, salt, ITERATIONS));
   }

   static boolean verifyPassword(String password, String stored) {
      String[] parts = stored == null ? new String[0] : stored.split("\\$");
      if (parts.length != 4 || !"pbkdf2".equals(parts[0])) {
         return false;
      }
      byte[] hash = pbkdf2(password, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1]));
      return MessageDigest.isEqual(hash, Base64.getDecoder().decode(parts[3]));
   }

   private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
      try {
         return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
               .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
      } catch (GeneralSecurityException e) {
         throw new IllegalStateException(e);
      }
   }

   public String getUserName() {
      return userName;
   }

   /** The user's name (the pages of one dialect call it so). */
   public String getCustomerId() {
      return userName;
   }

   public Long getUserIdId() {
      return userIdId;
   }

   public Long getOrgId() {
      return orgId;
   }

   /** Whether one of the user's groups holds the permission name. */
   public boolean hasPermission(String name) {
      return permissions.contains(name);
   }
}
