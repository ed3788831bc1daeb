package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.workflow.bo.WorkflowConf;
import welroren.workflow.bo.WorkflowConfSetting;

/**
 * Reads and writes the workflow settings (WorkflowConf). As a component it works on the request's
 * connection; as a reader it takes the connection per call.
 */
@RepositoryScope(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class WorkflowConfDao extends ResponseReader<WorkflowConf> {

   @Inject
   private Connection connection;

   public WorkflowConfDao() {
      this(AppContext.getInstance(), new ReaderOptions());
   }

   public WorkflowConfDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected WorkflowConf createEmptyEntity() {
      return new WorkflowConf();
   }

   /** The workflow settings with this id, or null. */
   public WorkflowConf findById(Long id) {
      try {
         return selectById(id, connection);
      } catch (SQLException | DatabaseException e) {
         throw new IllegalStateException("Cannot read workflow settings " + id, e);
      }
   }

   /** The workflow settings with this id and their further settings, or null. */
   public WorkflowConf findByConfigId(Long id) throws DatabaseException, SQLException {
      WorkflowConf conf = selectById(id, connection);
      if (conf != null) {
         for (WorkflowConfSetting setting : settingReader().selectByExample(settingsOf(id, null), connection)) {
            conf.getExtraData().put(setting.getName(), setting.getValue());
         }
      }
      return conf;
   }

   /** The organisation's workflow settings and their further settings, or null. */
   public WorkflowConf findByOrgId(Long orgId, Connection conn) throws SQLException {
      WorkflowConf example = new WorkflowConf();
      example.setOrgId(orgId);
      List<WorkflowConf> found = orgId == null ? List.of() : selectByExample(example, conn);
      if (found.isEmpty())
         return null;
      for (WorkflowConfSetting setting : settingReader().selectByExample(settingsOf(found.get(0).getId(), null), conn)) {
         found.get(0).getExtraData().put(setting.getName(), setting.getValue());
      }
      return found.get(0);
   }

   /** The value of a further setting of the workflow settings, or null. */
   public String findSetting(String name, Long id) {
      try {
         List<WorkflowConfSetting> found = settingReader().selectByExample(settingsOf(id, name), connection);
         return found.isEmpty() ? null : found.get(0).getValue();
      } catch (SQLException e) {
         throw new ConfigWrapperException("Cannot read setting " + name + " of workflow settings " + id, e);
      }
   }

   /** Stores the certificate and password of the remote signature account. */
   public void saveRemoteSigCredentials(String certificate, String password, Long id) throws DatabaseException {
      WorkflowConf values = new WorkflowConf();
      values.setRemoteSigCertificate(certificate);
      values.setRemoteSigPassword(password);
      WorkflowConf condition = new WorkflowConf();
      condition.setId(id);
      try {
         if (update(values, condition, connection) != 1) {
            throw new DatabaseException("Workflow settings with ID '" + id + "' not found", 404, null);
         }
      } catch (DaoException | SQLException e) {
         throw new DatabaseException("Cannot store the remote signature credentials of " + id, e);
      }
   }

   /** Deletes the workflow settings and their further settings. */
   public void deleteById(Long id) throws DatabaseException, SQLException {
      if (id == null) {
         throw new DatabaseException("No workflow settings id given");
      }
      settingReader().deleteByExample(settingsOf(id, null), connection);
      WorkflowConf example = new WorkflowConf();
      example.setId(id);
      deleteByExample(example, connection);
   }

   private static WorkflowConfSetting settingsOf(Long id, String name) {
      WorkflowConfSetting example = new WorkflowConfSetting();
      example.setWorkflowConfId(id);
      example.setName(name);
      return example;
   }

   private ResponseReader<WorkflowConfSetting> settingReader() {
      return new ResponseReader<WorkflowConfSetting>(getAppContext(), getOptions()) {
         @Override
         protected WorkflowConfSetting createEmptyEntity() {
            return new WorkflowConfSetting();
         }
      };
   }
}
