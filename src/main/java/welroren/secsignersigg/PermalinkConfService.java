/*
 * Reads a permalink configuration with its items, replaces its items, and inserts or updates the
 * configuration record.
 */
package welroren.secsignersigg;

public interface PermalinkConfService {
    PermalinkConfDetails getPermalinkConf(Long permalinkConfId) throws ConflictException;

    void updatePermalinkConf(Long permalinkConfId, PermalinkConfDto config)
            throws ConflictException;

    void insertPermalinkConf(PermalinkConfDto config) throws ConflictException;
}
