package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.workflow.bo.AutoSigPos;

/** Reads the signature positions set for the documents of a pattern. */
public class SignatureDataLoader extends ResponseReader<AutoSigPos> {

   public SignatureDataLoader(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected AutoSigPos createEmptyEntity() {
      return new AutoSigPos();
   }

   /** The tenant's signature positions of the pattern by priority (none without a pattern). */
   public List<AutoSigPos> load(Long patternId, Long tenantId, Connection conn) throws SQLException {
      if (patternId == null)
         return List.of();
      AutoSigPos example = new AutoSigPos();
      example.setAttribute("patternId", patternId);
      example.setAttribute("orgId", tenantId);
      example.setOrderBy("A.priorityIndex");
      return selectByExample(example, conn);
   }
}
