/*
 * Finds external users by the SHA-256 hash of their username within one organisation.
 * findExternalUser checks its inputs, hashes the name, and queries by example on org ID plus hash.
 * getUserId wraps that lookup and returns a result whose user ID stays unset when no user matches.
 */
package welroren.secsignersigg;

import java.util.List;

import welroren.user.bo.ExternalUser;

@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class ExternalUserService {

    @Inject
    private ExternalUserDao externalUserDao;

    public ExternalUser findExternalUser(final String externalUsername, final Long orgId)
            throws DatabaseException {
        if (StringUtils.isNullOrEmpty(externalUsername)) {
            throw new DatabaseException("Cannot get external user. External username is null.");
        }
        if (orgId == null) {
            throw new DatabaseException("Cannot get external user. OrgId is null.");
        }

        // Only the hash is passed on, so stored rows must hold the SHA-256 of exactly the same
        // username string.
        return findExternalUserByHash(HashUtils.sha256(externalUsername), orgId);
    }

    // Expects the already hashed external username.
    private final ExternalUser findExternalUserByHash(final String externalUsernameHash,
            final Long orgId) throws DatabaseException {
        if (StringUtils.isNullOrEmpty(externalUsernameHash)) {
            throw new DatabaseException(
                    "Cannot get external user. External username hash is null.");
        }
        if (orgId == null) {
            throw new DatabaseException("Cannot get external user. OrgId is null.");
        }
        // Query by example: only the org ID and the hash are set, so only those two fields narrow
        // the search.
        ExternalUser externalUser = new ExternalUser();
        externalUser.setOrgId(orgId);
        externalUser.setEmailAddressSha256(externalUsernameHash);
        final List<ExternalUser> externalUserList;
        try {
            externalUserList = externalUserDao.findByExample(externalUser);
        } catch (RepositoryException ex) {
            throw new DatabaseException("Error while getting external user " + externalUser, ex);
        }
        // No match is not an error; it yields null, which getUserId turns into an empty result.
        if (externalUserList.isEmpty()) {
            return null;
        }
        // Two or more rows for one org and hash are treated as corrupt data and fail, rather than
        // one being picked.
        if (externalUserList.size() > 1) {
            throw new DatabaseException("Found " + externalUserList.size()
                    + " entries in ExternalUser for irg with ID '" + orgId + "' and hash "
                    + externalUsernameHash + ". Must be exactly 1.");
        }
        return externalUserList.get(0);
    }

    /**
     * Get userId for an external user. The user ID in the result is null in case of no user found.
     */
    public UserIdResult getUserId(final String externalUserName, final Long orgId)
            throws ConflictException {
        try {
            final ExternalUser externalUser = this.findExternalUser(externalUserName, orgId);
            final UserIdResult result = new UserIdResult();
            // With no matching user the result keeps its default user ID, which the method
            // contract describes as null.
            if (externalUser != null) {
                result.setUserId(externalUser.getUserIdId());
            }
            return result;
        } catch (Exception e) {
            throw new ConflictException("Error while getting userid for external user", e);
        }
    }



}
