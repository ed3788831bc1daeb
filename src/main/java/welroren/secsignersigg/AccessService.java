package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import welroren.workflow.bo.WflPfStepSigner;
import welroren.workflow.bo.WorkflPortfolio;

/** Which organisations' data a user may reach. */
@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class AccessService {

   @Inject
   private Connection connection;

   /** The user's organisation and the organisations whose tenant it is. */
   public Set<Long> getAllowedIds(Long orgId, Long userIdId) throws DatabaseException {
      Set<Long> ids = new LinkedHashSet<>();
      ids.add(orgId);
      try {
         for (Long id : OrgDao.getOrgIds(connection)) {
            if (orgId.equals(OrgDao.getOrgId(id, connection))) {
               ids.add(id);
            }
         }
      } catch (SQLException e) {
         throw new DatabaseException("Cannot read the organisations of tenant " + orgId, e);
      }
      return ids;
   }

   /**
    * Whether the user owns or created the portfolio or (includeAccessible) is named as a signer in
    * one of its steps. The right is the page's; shared portfolios are not kept.
    */
   public boolean hasPortfolioAccess(WorkflPortfolio pf, Long userId, String right, boolean includeAccessible,
         boolean includeShared) throws ConflictException {
      if (pf == null || userId == null)
         return false;
      if (userId.equals(pf.getOwnerId()) || userId.equals(pf.getCreatorId()))
         return true;
      WflPfStepSigner example = new WflPfStepSigner();
      example.setAttribute("portfolioId", pf.getId());
      example.setAttribute("userId", userId);
      try (Connection conn = AppContext.getInstance().openConnection()) {
         return includeAccessible && new StepSignerDao(AppContext.getInstance(), new ReaderOptions()).countByExample(example, conn) > 0;
      } catch (SQLException e) {
         throw new ConflictException("Cannot read the signers of portfolio " + pf.getId(), 500, e);
      }
   }

   public boolean hasPortfolioAccess(WorkflPortfolio pf, Long userId) throws ConflictException {
      return hasPortfolioAccess(pf, userId, null, true, false);
   }

   /** Whether the list names the right. */
   public boolean checkAccessForList(String right, List<ServiceRight> rights) {
      return rights != null && rights.stream().anyMatch(r -> r.getName().equals(right));
   }
}
