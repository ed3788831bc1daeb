package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

import welroren.workflow.bo.WorkflowConf;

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
}
