package welroren.secsignersigg;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.bo.SecSignID;

/**
 * Provides SecSignID objects.
 */
public interface SecSignIdProvider {
  /**
   * Returns the SecSignID for the given user ID.
   * @param userId The ID of the user.
   * @param orgId The ID of the organization.
   * @return the SecSignID from the database or from cache for this user, or null if not found.
   * @throws SQLException SQLException
   * @throws ConflictException ConflictException
   */
  SecSignID getSecSignId(@NotNull final Long userId, @NotNull final Long orgId) throws SQLException, ConflictException;
  
  /**
   * Returns a SecSignID by username.
   * 
   * @param username The username of the required object.
   * @param orgId The ID of the organization.
   * @param mandatory Throws a ConflictException if no matching object is found.
   * 
   * @return A reference to the requested object.
   * @throws ConflictException if a database error occurs or the object is not found.
   */
  SecSignID getSecSignIdByName(@NotNull final String username,
                                     @NotNull final Long orgId,
                                     boolean mandatory)
    throws ConflictException;
  
  /**
   * Returns a SecSignID by username from cache or database.
   * 
   * @param username The username of the required object.
   * @param orgId The ID of the organization.
   * @param mandatory Throws a ConflictException if no matching object is found.
   * @param forceLoad Force a reloading of the object from the database.
   * 
   * @return A reference to the requested object.
   * @throws ConflictException if a database error occurs or the object is not found.
   */
  SecSignID findSecSignId(@NotNull final String username,
                                @NotNull final Long orgId,
                                boolean mandatory,
                                boolean forceLoad)
    throws ConflictException;
  
  /**
   * Loading a SecSignID from the database.
   * 
   * @param username The name of the required object.
   * @param orgId The ID of the organization
   * @param mandatory The object is required. 
   * @param forceLoad Force a reloading of the object from the database.
   * @return the loaded SecSignID
   * @throws ConflictException if a database error occurs or the object is not found.
   */
  SecSignID loadSecSignId(@NotNull final String username,
      @NotNull final Long orgId,
      boolean mandatory,
      boolean forceLoad)
      throws ConflictException;
  
  /**
   * Drops all cached SecSignIDs, so the next lookup goes to the database and starts a fresh cache.
   */
  void clearCache();
}
