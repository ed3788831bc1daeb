package welroren.secsignersigg;

/** Decides whether a user may log in by database access rules and directory group memberships. */
public interface GroupMembershipChecker {

   /** Whether the user may use the organisation. */
   boolean isUserAllowed(Long userId, int orgId) throws DatabaseException;

   /** Whether the user is a member of at least one of the groups (true when none are given). */
   boolean isUserInLdapGroups(String username, LdapUser ldapUser, String[] groupNames,
         SessionContext sessionContext);
}
