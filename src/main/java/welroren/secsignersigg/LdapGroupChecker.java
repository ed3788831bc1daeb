/*
 * Answers two access questions. isUserAllowed delegates to UserDao on the injected Connection.
 * isUserInLdapGroups asks an LDAP user object whether a username belongs to at least one of
 * several groups. Each per-group answer is stored in a CacheStore with a two-minute lifetime, so
 * repeated checks in that window skip the LDAP call. A null LDAP user yields false, a null or
 * empty group list yields true, and otherwise the first matching group ends the search.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * {@link GroupMembershipChecker} that checks LDAP group memberships and caches the results.
 */
@ServiceComponent (server = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class LdapGroupChecker implements GroupMembershipChecker {

  @Inject
  private Connection connection;
  
  @Override
  public boolean isUserAllowed(Long userId, int orgId) throws DatabaseException {
    // The DAO is fetched from DaoFactory on every call, and its answer is returned unchanged.
    UserDao userDao = DaoFactory.getDao(UserDao.class);
    return (userDao.checkUserAccess(userId, orgId, connection));
  }

  @Override
  public boolean isUserInLdapGroups(
      @NotNull String username,
      LdapUser ldapUser,
      String[] groupNames,
      @NotNull SessionContext sessionContext) {
    
    if (ldapUser == null) {
      Logger.debug("No ldap connector is giving. "
          + "Assume that the user 'is not in group' (group names: " + Arrays.toString(groupNames));
      return false;
    }
    
    if ((groupNames == null) || (groupNames.length < 1)) {
      Logger.debug("No ldap usergroup names are giving. "
          + "Assume that the user 'is in group'");
      return true;
    }
    
    boolean isInGroup = false;
    // The cache is requested for the GroupMembershipChecker type and the given session context,
    // and maps String keys to Boolean answers.
    final CacheStore cache = CacheFactory.getInstance().getCache(GroupMembershipChecker.class, sessionContext, String.class, Boolean.class);
    // 120000 ms = 2 × 60 × 1000, the expiry given to every cached answer.
    long MILLIS_IN_TWO_MINUTES = 120000L;
    for (String groupName : groupNames) {
      // Stays false if the LDAP lookup throws, so a failed lookup is cached for two minutes as
      // "not a member".
      Boolean isMemberOf = Boolean.FALSE;
      String cacheKey = KeyBuilder.build("userIsInLdapUserGroup", groupName, ldapUser.getServerUrl());
      // checks whether "loginname" is in memberList of usergroup "groupname"
      if (cache.containsKey(cacheKey)) {
        isMemberOf = (Boolean) cache.get(cacheKey);
      } else {
        Logger.debug("Will check if the session's user '" + username
            + "' is member of the group '" + groupName + "' "
            + "at the LDAP server " + ldapUser.getServerUrl());
        try {
          isMemberOf = ldapUser.isMemberOf(username, null, groupName);
        } catch (DatabaseException dbException) {
          switch (dbException.getErrorCode()) {
          // Per the log text, code 32 means the user was not found on the server. Every listed
          // group is then cached as false and the method returns at once.
          case 32:
            Logger.debug("Could not check if the session's SecSign ID '" + username
                + "' is member of the group '" + groupName + "' at the LDAP server "
                + "because user could not be found at LDAP server '" + ldapUser.getServerUrl() + "'.");
            /* Set all groupnames to false. */
            for (String name : groupNames)
            {
              cacheKey = "userIsInLdapUserGroup:" + name + "@" + ldapUser.getServerUrl();
              cache.put(cacheKey, Boolean.FALSE, MILLIS_IN_TWO_MINUTES);
            }
            return false;
          default:
            Logger.error(dbException, "Could not check if the session's SecSign ID '" + username
                + "' is member of the group '" + groupName + "' at the LDAP server '"
                + ldapUser.getServerUrl() + "'");
          }
        } catch (Exception e) {
          Logger.error(e, "Could not check if the session's SecSign ID '" + username + "' "
              + "is member of the group '" + groupName
              + "' at the LDAP server '" + ldapUser.getServerUrl() + "'");
        }

        Logger.debug("User '" + username + "' is " + (isMemberOf ? "" : "not ") +
            "member of ldap usergroup '" + groupName + "'.");
        // Query again after 2 minutes
        cache.put(cacheKey, isMemberOf, MILLIS_IN_TWO_MINUTES);
      }
      
      // Groups are OR-ed. For groups [a, b] with a false and b true, both are checked and true is
      // returned. If a were true, b would never be queried.
      isInGroup = isMemberOf.booleanValue();
      if (isInGroup) {
        break;
      }
    }
    
    return isInGroup;
  }
}
