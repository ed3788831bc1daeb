package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import welroren.mobile.bo.UsrGrpExtGrpMap;
import welroren.user.bo.UserGroup;

/**
 * Looks up a user's directory groups (LDAP, Azure AD) for a caller: the directory groups the
 * organisation maps to the groups the user is a member of (UsrGrpExtGrpMap).
 */
public class DirectoryServiceFactory {

   private final SessionContext session;
   private final Map<DirectoryType, Integer> directories = new EnumMap<>(DirectoryType.class);

   private DirectoryServiceFactory(SessionContext session) {
      this.session = session;
   }

   public static DirectoryServiceFactory forContext(SessionContext session) {
      return new DirectoryServiceFactory(session);
   }

   /** Includes the directory, with the login type its users sign in by. */
   public DirectoryServiceFactory include(DirectoryType type, int loginType) {
      directories.put(type, loginType);
      return this;
   }

   public DirectoryServiceFactory include(DirectoryType type) {
      return include(type, 0);
   }

   /** The user's directory groups in the caller's organisation (none when no directory is included). */
   public List<AzureGroupIdExtractor> findUserData(Long userId, Connection conn, boolean refresh) throws SQLException, DatabaseException {
      List<Long> groups = new UserGroupDao().getUserGroups(userId, false, false, conn).stream().map(UserGroup::getId).toList();
      if (directories.isEmpty() || groups.isEmpty())
         return List.of();
      UsrGrpExtGrpMap example = new UsrGrpExtGrpMap();
      example.setAttribute("orgId", session.getOrgId());
      try {
         example.addInFilter("userGroupId", 0, groups);
      } catch (DaoException e) {
         throw new DatabaseException(e.getMessage(), e);
      }
      return new ResponseReader<UsrGrpExtGrpMap>(AppContext.getInstance(), new ReaderOptions()) {
         @Override
         protected UsrGrpExtGrpMap createEmptyEntity() {
            return new UsrGrpExtGrpMap();
         }
      }.selectByExample(example, conn).stream().map(AzureGroupIdExtractor::new).collect(Collectors.toList());
   }
}
