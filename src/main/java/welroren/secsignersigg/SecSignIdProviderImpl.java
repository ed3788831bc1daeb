/*
 * Looks up SecSignID objects for a request. It checks a lazily created SecSignIdCache first, then
 * storage: by user id through SecSignIdRepository, or by username through SecSignIdDao on the
 * injected Connection. Objects found in storage are put into the cache, and clearCache discards
 * the whole cache so the next lookup starts from an empty one. For username lookups, the mandatory
 * flag decides whether a blank name or a missing record throws ConflictException with status 404
 * or just yields null.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.bo.SecSignID;

/**
 * Provides SecSignID objects from a cache or the database.
 */
@ServiceComponent (server = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class SecSignIdProviderImpl implements SecSignIdProvider {
  
  @Inject
  private Connection connection;
  
  @Inject
  private SecSignIdRepository secSignIdRepository;
  
  private SecSignIdCache cache;
  
  // Creates the cache on first use, and again after clearCache has set it to null.
  private final SecSignIdCache getCache() {
    if (cache == null) {
      this.cache = new SecSignIdCache();
    }
    return cache;
  }
  
  @Override
  public SecSignID getSecSignId(@NotNull final Long userId, @NotNull final Long orgId)
      throws SQLException, ConflictException {
    Objects.requireNonNull(userId, "Cannot get SecSign ID. UserIdId is null.");
    Objects.requireNonNull(orgId, "Cannot get SecSign ID. OrgId is null.");
    
    // Negative user ids return null without touching the cache or the repository.
    if (userId < 0) {
      return null;
    }
    
    SecSignID result = getCache().getById(userId, orgId);
    if (result != null) {
      Logger.trace("Use SecSign ID from cache for userIdId " + userId);
      return result;
    }
    
    SecSignID secSignID;
    try {
      secSignID = secSignIdRepository.findByUserId(userId);
    } catch (RepositoryException e) {
      throw new ConflictException(e);
    }
    
    if (secSignID != null) {
      // A record whose orgId differs from the requested one is rejected with a ConflictException
      // instead of being cached or returned.
      if (!Objects.equals(secSignID.getOrgId(), orgId)) {
        throw new ConflictException("The SecSign ID "
            + secSignID
            + " belongs to a different org.");
      }
      
      getCache().put(secSignID);
      Logger.debug("Use SecSign ID '" + secSignID.getName() + "' from database for userIdId " + userId);
      result = secSignID;
    } else {
      result = null;
      Logger.warn("Did not find a SecSign ID from database for userIdId " + userId);
    }
    
    return result;
  }
  
  @Override
  public SecSignID getSecSignIdByName(@NotNull String username, @NotNull Long orgId, boolean mandatory)
      throws ConflictException {
    return this.findSecSignId(username, orgId, mandatory, false);
  }
  
  @Override
  public SecSignID findSecSignId(@NotNull final String username,
                                 @NotNull final Long orgId,
                                 boolean mandatory,
                                 boolean forceLoad)
    throws ConflictException {
    if (StringUtils.isBlank(username)) {
      if (mandatory) {
        throw new ConflictException("Cannot get a SecSign ID with an empty or null username.", 404);
      }
      return null;
    }

    // A cache hit is returned even when forceLoad is true; forceLoad only matters for the DAO call
    // after a miss.
    SecSignID secSignID = getCache().getByName(username, orgId);
    
    if (secSignID == null) {
      secSignID = loadSecSignId(username, orgId, mandatory, forceLoad);
      getCache().put(secSignID);
    }
    
    return secSignID;
  }

  @Override
  public SecSignID loadSecSignId(@NotNull String username, @NotNull Long orgId, boolean mandatory, boolean forceLoad)
      throws ConflictException {
    SecSignID secSignID = null;
    try {
      // forceLoad selects loadByName, otherwise findByName; both receive the mandatory flag and
      // the request's connection.
      if (forceLoad) {
        secSignID = DaoFactory.getDao(SecSignIdDao.class).loadByName(username, orgId, mandatory, connection);
      } else {
        secSignID = DaoFactory.getDao(SecSignIdDao.class).findByName(username, orgId, mandatory, connection);
      }
    } catch (Exception de) {
      // For a mandatory lookup, a DatabaseException whose code is not NOT_FOUND becomes status
      // 500, while NOT_FOUND or any other exception type becomes 404. For an optional lookup the
      // failure is only logged, and null is returned.
      if (mandatory) {
        Logger.error("Could not get SecSign ID '" + username +   "' from database");
        if (de instanceof DatabaseException && ((DatabaseException)de).getErrorCode() != SecSignIdDao.NOT_FOUND) {
          throw new ConflictException(de.getMessage(), 500, de);
        }
        throw new ConflictException(de.getMessage(), 404, de);
      }
      Logger.debug("Could not get SecSign ID '" + username +   "' from database: " + de.getMessage());
    }
  
    // Handles a DAO that returns null without throwing.
    if (secSignID == null) {
      if (mandatory) {
        throw new ConflictException("SecSignID '" + username + "' not found.", 404);
      }
    } else {
      getCache().put(secSignID);
    }
    
    return secSignID;
  }
  
  @Override
  public void clearCache() {
    this.cache = null;
  }
}
