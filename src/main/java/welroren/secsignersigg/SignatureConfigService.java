/*
 * Stores and reads a workflow's remote signature configuration through IdpConfigRepository under
 * the REMOTE_SIG_SIGNATURE_CONFIG name, always on the injected Connection. Most methods hand the
 * repository a callback that receives a holder. The callback uses the holder's ID as the config ID
 * for the actual WorkflowConfDao call. DAO exceptions inside those callbacks are rewrapped as
 * ConfigWrapperException. deleteConfig is the one method that goes to the DAO directly.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import welroren.workflow.bo.WorkflowConf;

@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class SignatureConfigService {

    @Inject
    private Connection connection;

    @Inject
    private WorkflowConfDao workflowConfDao;

    @Inject
    private IdpConfigRepository configRepository;

    public void saveConfig(@NotNull WorkflowConf config, @NotNull Long orgId)
            throws ConflictException, SQLException, DatabaseException {

        // Saved under the org ID, while the read and update methods below are keyed by a workflow
        // ID.
        configRepository.saveConfig(orgId, OrgInheritConfigName.REMOTE_SIG_SIGNATURE_CONFIG,
                config, connection);
    }

    public void saveRemoteSigCredentials(@NotNull String certificate, String password,
            @NotNull Long orgWorkflowId) throws ConflictException, SQLException, DatabaseException {

        // The credentials are written for the config ID of the holder that the repository passes
        // in, not for orgWorkflowId itself.
        configRepository.updateConfig(orgWorkflowId,
                OrgInheritConfigName.REMOTE_SIG_SIGNATURE_CONFIG, (holder) -> {
                    try {
                        this.workflowConfDao.saveRemoteSigCredentials(certificate, password,
                                holder.getId());
                    } catch (final DatabaseException ex) {
                        // Inside the callback, DatabaseException is rewrapped with its message so
                        // it can leave through the repository.
                        throw new ConfigWrapperException(ex.getMessage(), ex);
                    }
                }, this.connection);
    }

    public void deleteConfig(@NotNull Long configId) throws DatabaseException, SQLException {
        // Deletes directly by config ID, without the repository or the config name.
        this.workflowConfDao.deleteById(configId);
    }

    public WorkflowConf getConfig(@NotNull Long orgWorkflowId) throws SQLException, DatabaseException {
        return configRepository.readConfig(orgWorkflowId,
                OrgInheritConfigName.REMOTE_SIG_SIGNATURE_CONFIG, (holder) -> {
                    try {
                        // The config is looked up by the holder's ID; DatabaseException and
                        // SQLException are both rewrapped.
                        return this.workflowConfDao.findByConfigId(holder.getId());
                    } catch (DatabaseException | SQLException ex) {
                        throw new ConfigWrapperException(ex.getMessage(), ex);
                    }
                }, this.connection);
    }

    public String getSetting(@NotNull String settingName, @NotNull Long orgWorkflowId)
            throws DatabaseException {
        // Only this callback calls the DAO without a try block or rewrapping.
        return this.configRepository.readSetting(orgWorkflowId,
                OrgInheritConfigName.REMOTE_SIG_SIGNATURE_CONFIG,
                (wrapper) -> this.workflowConfDao.findSetting(settingName, wrapper.getId()),
                this.connection);
    }

    public AnonymizeSetting getAnonymizeDocumentNames(@NotNull Long orgWorkflowId)
            throws DatabaseException {
        // Uses a fixed setting key; turning the stored string into a value is left to
        // AnonymizeSetting.fromString.
        return AnonymizeSetting.fromString(
                this.getSetting("signme_anonymize_document_names", orgWorkflowId));
    }

}
