package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.UserContingent;
import welroren.user.bo.UsrCntngntAssign;
import welroren.user.bo.UsrCntngntHistry;

/**
 * User contingent history page shows the history of a user contingent as a table with the columns
 * id, date created and content.
 */
public class UserContingentHistoryPage extends AbstractPage
{
   @Override
   protected Set<Integer> getSupportedParamCounts()
   {
      return supportedParamCounts;
   }

   @Override
   protected void handleGet(AppContext appContext, Connection conn) throws SQLException, DatabaseException, ConflictException
   {
      // validate the session
      Objects.requireNonNull(session, "Session is null.");
      Objects.requireNonNull(session.getLoggedInSecSignId(), "LoggedIn Nimbus ID in session is null.");
      Objects.requireNonNull(session.getUserData(), "UserId in session is null.");
      Objects.requireNonNull(session.getUserData().getId(), "UserIdId in session is null.");

      SecSignID loggedInId = session.getLoggedInSecSignId();
      UsrCntngntHistryDao usrCntngntHistoryDao = DaoFactory.getDao(UsrCntngntHistryDao.class);
      Long userContingentId;

      // This branch needs the permission and a first parameter other than "Manage"; without the
      // permission, the request falls through to the restricted cases below.
      if (checkPermission("welroren.secsignid.rest.v2.UserContingentHistory.getUserContingentHistory", appContext, conn)
             && hasParams() && getParamCount() >= 1 && !"Manage".equalsIgnoreCase(getParam(0))) {
         UserContingentDao userContingentDao = DaoFactory.getDao(UserContingentDao.class);

         // A username made only of digits is taken as a UserContingent id here.
         try {
            // Case 1: The parameter passed is a numeric UserContingent Id.
            userContingentId = Long.valueOf(getParam(0));
         } catch (NumberFormatException e) {
            // Case 2: The parameter passed is not numeric, so it's either a username (String) or malformed.
            AppLog.info("UrlParam '" + getParam(0) + "' is not a UserContingent Id but maybe a username");
            UserContingent userContingent = userContingentDao.findByUsername(
               resolveUsername(getParam(0), true, appContext, conn), conn);

            if (userContingent != null) {
               userContingentId = userContingent.getUserContingentId();
            } else {
               // Fallback: use the UserContingent assigned to the logged in user.
               UsrCntngntAssignDao usrCntngntAssignDao = DaoFactory.getDao(UsrCntngntAssignDao.class);
               // The fallback uses the logged-in user's own assignment; without one the request is
               // rejected with 403.
               UsrCntngntAssign userContingentAssign = usrCntngntAssignDao.findByUserId(loggedInId.getSecSignIdId(), conn);
               if (userContingentAssign == null)
                  throw new ConflictException("No user contingent found to show history for", 403, e);

               userContingentId = userContingentAssign.getUserContingentId();
            }
         }

         // The org of the user contingent must be the org of the logged in user,
         // either directly or as resolved by OrgDao.
         UserContingent userContingentEntity = userContingentDao.findById(userContingentId, conn);
         // Access is allowed if the contingent's org equals the user's org, or if OrgDao maps the
         // contingent's org to the user's org.
         if (!userContingentEntity.getOrgId().equals(session.getLoggedInSecSignId().getOrgId()) &&
             !(OrgDao.exists(userContingentEntity.getOrgId(), conn) && session.getLoggedInSecSignId().getOrgId()
             .equals(OrgDao.getOrgId(userContingentEntity.getOrgId(), conn)))) {
            throw new ConflictException("OrgId doesn't match", 403);
         }
         // Passing null for the user filter returns the whole history, not just the logged-in
         // user's entries.
         List<UsrCntngntHistry> userContingentHistory = usrCntngntHistoryDao.findHistory(userContingentId, null, conn);
         history = buildHistoryMap(userContingentHistory);
         return;
      }

      UserContingentDao userContingentDao = DaoFactory.getDao(UserContingentDao.class);
      UsrCntngntAssignDao usrCntngntAssignDao = DaoFactory.getDao(UsrCntngntAssignDao.class);
      List<UsrCntngntHistry> userContingentHistory;

      // Exactly one parameter is handled here; two or more parameters without the permission fall
      // through to Case 4.
      if (hasParams() && getParamCount() == 1) {
         // Case 3: If count params = 1
         if ("Manage".equalsIgnoreCase(getParam(0))) {
            UserContingent userContingent = userContingentDao.findBySecSignId(loggedInId, conn);
            if (userContingent != null) {
               userContingentHistory = usrCntngntHistoryDao.findHistory(userContingent.getUserContingentId(), null, conn);
               history = buildHistoryMap(userContingentHistory);
               return;
            }
            throw new ConflictException("UC Manage is not allowed for user", 403);
         }

         // the parameter is the UserContingent Id
         userContingentId = getLongId(0);
         UserContingent userContingent = userContingentDao.findById(userContingentId, conn);
         UsrCntngntAssign userContingentAssign = usrCntngntAssignDao.findByUserId(loggedInId.getSecSignIdId(), conn);

         // By default only the history entries of the logged in user are shown; null shows the whole history.
         Long secSignIdForHistory = session.getLoggedInSecSignId().getSecSignIdId();
         // True only when the contingent has a tenant and it equals the session's tenant.
         boolean isFromOrgOfTenantPool = userContingent.getTenantId() != null &&
            userContingent.getTenantId().equals(getSessionTenantId());

         if (isFromOrgOfTenantPool) {
            // members of the tenant admin group see the whole history
            String tenantAdminGroupName = BuiltInUserGroup.GROUP_TENANT_ADMIN.getName();
            UserGroupDao userGroupDao = DaoFactory.getDao(UserGroupDao.class);
            SecSignIdDao secSignIdDao = DaoFactory.getDao(SecSignIdDao.class);
            Long tenantAdminGroupId = userGroupDao.getGroupIdByName(tenantAdminGroupName, userContingent.getTenantId(), conn);
            // Tenant admins skip the per-user filter and see every entry of the contingent.
            if (userGroupDao.isMember(session.getLoggedInSecSignId().getSecSignIdId(), tenantAdminGroupId, conn)) {
               secSignIdForHistory = null;
            }
         }

         // the logged in user must be assigned to the requested UC unless it belongs to the session's tenant
         boolean isAssignedToUC = userContingentAssign != null && userContingent.getId().equals(userContingentAssign.getUserContingentId());

         if (isAssignedToUC) {
            // If the tenant admin check already cleared the filter, this comparison is false and
            // the filter stays null.
            if (userContingent.getAdmin().equals(secSignIdForHistory)) {
               // Case: Admin is assigned to user contingent
               secSignIdForHistory = null;
            }
         }

         // Neither tenant membership nor assignment means no access.
         if (!isFromOrgOfTenantPool && !isAssignedToUC) {
            throw new ConflictException("UC ID is not allowed for user", 403);
         }

         userContingentHistory = usrCntngntHistoryDao.findHistory(userContingent.getUserContingentId(), secSignIdForHistory, conn);
         history = buildHistoryMap(userContingentHistory);
         return;
      }

      // Case 4: If count params = none, show history for session user as usual.
      UserContingent userContingent = userContingentDao.findBySecSignId(loggedInId, conn);
      if (userContingent != null) {
         // The owner of the contingent sees the whole history.
         userContingentHistory = usrCntngntHistoryDao.findHistory(userContingent.getUserContingentId(), null, conn);
         history = buildHistoryMap(userContingentHistory);
         return;
      } else {
         UsrCntngntAssign userContingentAssign = usrCntngntAssignDao.findByUserId(loggedInId.getSecSignIdId(), conn);
         if (userContingentAssign != null) {
            // A user who is only assigned sees just the entries filtered by the assignment's user
            // id.
            userContingentHistory = usrCntngntHistoryDao.findHistory(userContingentAssign.getUserContingentId(), userContingentAssign.getUserIdID(), conn);
            history = buildHistoryMap(userContingentHistory);
            return;
         }
      }

      // no user contingent found for the logged in user
      throw new ConflictException("No user contingent found to show history for", 403);
   }

   @Override
   protected void handlePost(AppContext appContext, Connection conn) throws ConflictException
   {
      throw notSupported();
   }

   @Override
   protected void handleDelete(AppContext appContext, Connection conn) throws ConflictException
   {
      throw notSupported();
   }

   @Override
   public StringBuilder renderHtml()
   {
      var table = buildList(history, "user_contingent_history", true);
      table.append("</div>");
      return table;
   }

   /**
    *  Builds a map from the id of each history entry to a map with the entry's table attributes.
    *
    * @param userContingentHistoryList the list containing different history entries
    * @return history map with the history id as key and the map of the entry's attributes as value
    */
   @NotNull
   private final Map<String, Object> buildHistoryMap(@Nullable List<UsrCntngntHistry> userContingentHistoryList)
   {
      // LinkedHashMap to keep the order of the list
      var history = new LinkedHashMap<String, Object>();
      // A null list yields an empty map, so the table renders without rows.
      if (userContingentHistoryList != null) {
         // A new formatter is created for each call because SimpleDateFormat is not thread-safe.
         var df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         for (var historyEntry : userContingentHistoryList) {
            var content = new HashMap<String, Object>();
            content.put("id", historyEntry.getUsrCntngntHistryId().toString());
            content.put("dateCreated", df.format(historyEntry.getDateCreated()));
            content.put("content", buildHistoryContent(historyEntry));
            // Keyed by history id; a duplicate id replaces the content but keeps its first
            // position in the LinkedHashMap.
            history.put(historyEntry.getUsrCntngntHistryId().toString(), content);
         }
      }
      return history;
   }

   @NotNull
   private final String buildHistoryContent(@NotNull UsrCntngntHistry usrCntngntHistry)
   {
      // collects the counts as a comma-separated list, the last comma is replaced by the text for 'and'
      var historyContent = new StringBuilder();
      // The order of these calls fixes the order of the counts in the text.
      appendSignatureCount(historyContent, usrCntngntHistry.getSimpleSig(), "71000119", "71000132");
      appendSignatureCount(historyContent, usrCntngntHistry.getAdvancedSig(), "71000120", "71000133");
      appendSignatureCount(historyContent, usrCntngntHistry.getAdvancedSeal(), "71000122", "71000135");
      appendSignatureCount(historyContent, usrCntngntHistry.getQualifiedSealId(), "71000123", "71000136");
      appendSignatureCount(historyContent, usrCntngntHistry.getQualifiedSig(), "71000124", "71000137");
      appendSignatureCount(historyContent, usrCntngntHistry.getQualifiedSeal(), "71000125", "71000138");
      appendSignatureCount(historyContent, usrCntngntHistry.getSimpleRmtSig(), "71000126", "71000139");
      appendSignatureCount(historyContent, usrCntngntHistry.getAdvancedRmtSig(), "71000127", "71000140");
      appendSignatureCount(historyContent, usrCntngntHistry.getQualifiedRmtSig(), "71000128", "71000141");
      appendSignatureCount(historyContent, usrCntngntHistry.getQualifiedRmtSeal(), "71000129", "71000142");
      appendSignatureCount(historyContent, usrCntngntHistry.getIdentification(), "71000121", "71000134");
      // SMS uses the same text key for both singular and plural.
      appendSignatureCount(historyContent, usrCntngntHistry.getSms(), "71000550", "71000550");

      // Only the last separator is replaced, e.g. "3 a, 1 b, 2 c" becomes "3 a, 1 b and 2 c" with
      // the translated 'and'; a single count has no comma and stays as it is.
      if (historyContent.lastIndexOf(",") != -1) {
         historyContent.replace(historyContent.lastIndexOf(","),
               (historyContent.lastIndexOf(",") + 1),
               " " + text("71000143"));
      }

      // Any positive count selects the grant texts, and a Stripe payment picks its own template;
      // the negative branches below are reached only when no count is positive.
      if (usrCntngntHistry.getSimpleSig().intValue() > 0 || usrCntngntHistry.getAdvancedSig().intValue() > 0
            || usrCntngntHistry.getAdvancedSeal().intValue() > 0 || usrCntngntHistry.getQualifiedSealId().intValue() > 0
            || usrCntngntHistry.getQualifiedSig().intValue() > 0 || usrCntngntHistry.getQualifiedSeal().intValue() > 0
            || usrCntngntHistry.getSimpleRmtSig().intValue() > 0 || usrCntngntHistry.getAdvancedRmtSig().intValue() > 0
            || usrCntngntHistry.getQualifiedRmtSig().intValue() > 0 || usrCntngntHistry.getQualifiedRmtSeal().intValue() > 0
            || usrCntngntHistry.getIdentification().intValue() > 0 || usrCntngntHistry.getSms().intValue() > 0) {
         // at least one positive count
         if (BooleanUtils.isTrue(usrCntngntHistry.getStripePayment())) {
            historyContent = new StringBuilder(String.format(text("71000435"), usrCntngntHistry.getUsername(), historyContent));
         } else {
            historyContent = new StringBuilder(String.format(text("71000118"), usrCntngntHistry.getUsername(), historyContent));
         }

      } else if (usrCntngntHistry.getSimpleSig().intValue() == 0 && usrCntngntHistry.getAdvancedSig().intValue() == 0
            && usrCntngntHistry.getAdvancedSeal().intValue() == 0 && usrCntngntHistry.getQualifiedSealId().intValue() == 0
            && usrCntngntHistry.getQualifiedSig().intValue() == 0 && usrCntngntHistry.getQualifiedSeal().intValue() == 0
            && usrCntngntHistry.getSimpleRmtSig().intValue() == 0 && usrCntngntHistry.getAdvancedRmtSig().intValue() == 0
            && usrCntngntHistry.getQualifiedRmtSig().intValue() == 0 && usrCntngntHistry.getQualifiedRmtSeal().intValue() == 0
            && usrCntngntHistry.getIdentification().intValue() == 0 && usrCntngntHistry.getSms().intValue() == 0) {
         // all counts are zero
         historyContent = new StringBuilder(String.format(text("71000235"), usrCntngntHistry.getUsername()));

      } else if (usrCntngntHistry.getExtSignerEmail() != null) {
         // Reached only when no count is positive and some count is negative; an external signer
         // email selects a template that also names that email.
         historyContent = new StringBuilder(String.format(text("71000131"), usrCntngntHistry.getExtSignerEmail(), historyContent, usrCntngntHistry.getUsername()));
      } else {
         // the counts are negative or zero
         historyContent = new StringBuilder(String.format(text("71000130"), usrCntngntHistry.getUsername(), historyContent));
      }

      return historyContent.toString();
   }

   /**
    * Appends the signature count to the string builder with the corresponding text depending on the amount of signatures.
    *
    * @param historyContent the builder to append
    * @param count          count of signatures
    * @param single         key for the singular text
    * @param plural         key for the plural text
    */
   private final void appendSignatureCount(@NotNull StringBuilder historyContent, @NotNull Long count, @NotNull String single, @NotNull String plural)
   {
      // Zero counts are skipped; negative counts are shown by their absolute value, so the sign
      // only chooses the template in buildHistoryContent.
      if (count.intValue() != 0) {
         int amount = Math.abs(count.intValue());

         if (historyContent.length() > 0) {
            historyContent.append(", ");
         }

         // The plural key is used for amounts above 1, e.g. -3 prints 3 with the plural text and 1
         // uses the singular text.
         historyContent.append(String.format(text(amount > 1 ? plural : single), amount));
      }
   }
}
