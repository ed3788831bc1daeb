package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.workflow.bo.WorkflowTemplate;

/** Selects the active, undeleted workflow templates a caller may use besides the own ones. */
public final class TemplateFilter {

   private TemplateFilter() {
   }

   /** The templates shared in the tenant (with a preset: those of the preset). */
   public static List<WorkflowTemplate> filter(Long presetId, SessionContext session, Long tenantId, AppContext appContext,
         Connection conn) throws SQLException {
      WorkflowTemplate example = usable(presetId, tenantId);
      example.setShared(Boolean.TRUE);
      return DaoFactory.get(WorkflowTemplateDao.class).findMatching(example, conn);
   }

   /** The templates assigned through the preset (none without a preset). */
   public static List<WorkflowTemplate> filter(Long presetId, Long tenantId, AppContext appContext, Connection conn)
         throws SQLException {
      return presetId == null ? List.of() : DaoFactory.get(WorkflowTemplateDao.class).findMatching(usable(presetId, tenantId), conn);
   }

   private static WorkflowTemplate usable(Long presetId, Long tenantId) {
      WorkflowTemplate example = new WorkflowTemplate();
      example.setTenantId(tenantId);
      example.setPresetId(presetId);
      example.setDeleted(Boolean.FALSE);
      example.setActive(Boolean.TRUE);
      return example;
   }
}
