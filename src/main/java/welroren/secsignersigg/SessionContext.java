package welroren.secsignersigg;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.UserId;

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
   private final Set<String> groups = new HashSet<>();
   private Long secSignIdId;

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
      return load(userName, password, true, con);
   }

   /**
    * The user a bearer token names (claim secsignid) with the permission names of the user's
    * groups; null when the token is not one this server issued or has expired (TokenUtil).
    */
   public static SessionContext authenticateToken(String token, Connection con) throws SQLException {
      try {
         ParsedToken parsed = new ParsedToken(token);
         return TokenUtil.verify(parsed) ? load(parsed.getClaim("secsignid"), null, false, con) : null;
      } catch (java.text.ParseException e) {
         return null;
      }
   }

   private static SessionContext load(String userName, String password, boolean checkPassword, Connection con)
         throws SQLException {
      Long userIdId;
      Long orgId;
      Long secSignIdId;
      try (PreparedStatement st = con.prepareStatement(
            "SELECT UserIdId, OrgId, Password, SecSignIDId FROM SecSignID WHERE UserName = ?")) {
         st.setString(1, userName);
         try (ResultSet rs = st.executeQuery()) {
            if (!rs.next() || checkPassword && !verifyPassword(password, rs.getString(3))) {
               return null;
            }
            userIdId = rs.getLong(1);
            orgId = rs.getLong(2);
            secSignIdId = rs.getLong(4);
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
      SessionContext caller = new SessionContext(userName, userIdId, orgId, permissions);
      caller.secSignIdId = secSignIdId;
      try (PreparedStatement st = con.prepareStatement("SELECT g.Name FROM UserGroup g"
            + " JOIN UserGroupMember m ON m.UserGroupId = g.UserGroupId WHERE m.UserIdId = ?")) {
         st.setLong(1, userIdId);
         try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
               caller.groups.add(rs.getString(1));
            }
         }
      }
      return caller;
   }

   /** The stored form of a password: "pbkdf2$iterations$salt$hash" with a random salt. */
   public static String hashPassword(String password) {
      byte[] salt = new byte[16];
      AppContext.getRandom().nextBytes(salt);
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

   /** Whether the user is a member of the group of that name. */
   public boolean isMemberOf(String groupName) {
      return groups.contains(groupName);
   }

   /** The SecSign ID the user signed in with, or null for a caller who has not signed in. */
   public SecSignID getLoggedInSecSignId() {
      if (secSignIdId == null) {
         return null;
      }
      SecSignID id = new SecSignID();
      id.setId(secSignIdId);
      id.setUserName(userName);
      id.setOrgId(orgId);
      id.setAttribute("userIdId", userIdId);
      return id;
   }

   /** The user behind the signed-in SecSign ID, or null. */
   public UserId getUserData() {
      if (userIdId == null) {
         return null;
      }
      UserId user = new UserId();
      user.setId(userIdId);
      user.setAttribute("orgId", orgId);
      return user;
   }

   /** Whether one of the user's groups holds the permission name. */
   public boolean hasPermission(String name) {
      return permissions.contains(name);
   }
}
