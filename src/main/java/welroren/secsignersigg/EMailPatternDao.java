/*
 * Reads EMailPattern rows through ResponseReader: both finders fill one example entity with type,
 * group and organisation and let selectByExample match on it, and the subclass supplies only the
 * blank entity.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import welroren.bo.EMailPattern;

/** The rows of table EMailPattern. */
public class EMailPatternDao extends ResponseReader<EMailPattern> {

   public EMailPatternDao(AppContext appContext, ReaderOptions options) {
      super(appContext, options);
   }

   @Override
   protected EMailPattern createEmptyEntity() {
      return new EMailPattern();
   }

   /** The organisation's patterns of the type. */
   public List<EMailPattern> findByTypeAndOrg(Integer patternTypeId, Long orgId, Connection conn) throws SQLException {
      // Delegates with a null group id, so the example carries no group.
      return findByTypeAndGroup(patternTypeId, null, orgId, conn);
   }

   /** The patterns of the type in the organisation's group. */
   public List<EMailPattern> findByTypeAndGroup(Integer patternTypeId, Long groupId, Long orgId, Connection conn)
         throws SQLException {
      // All three fields are set even when null, so the example holds exactly the given type,
      // group and organisation.
      EMailPattern example = new EMailPattern();
      example.setPatternTypeId(patternTypeId);
      example.setGroupId(groupId);
      example.setOrgId(orgId);
      return selectByExample(example, conn);
   }
}
