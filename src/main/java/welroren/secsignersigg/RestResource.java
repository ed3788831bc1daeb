package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import welroren.pintan.bo.Pin;
import welroren.pintan.bo.ResCreateAccount;
import welroren.user.bo.UserGroup;
import welroren.user.bo.UserId;
import welroren.user.bo.UserStatus;

/**
 * The pages over the users of an organisation: list paging and sorting from the request
 * (max, offset, sortby, sortasc, withcounts), the users' status and groups, and the list and
 * status views.
 */
public abstract class RestResource extends AbstractPage {

   /** The page length when the request gives none. */
   protected Long defaultListLength = 20L;

   @Override
   protected Set<Integer> getSupportedIds() {
      return supportedIds;
   }

   protected Long getMaxListLength() throws ConflictException {
      Integer max = findIntParameter("max");
      return max != null ? Long.valueOf(max) : defaultListLength;
   }

   protected Long getStartIndex() throws ConflictException {
      return findOffset();
   }

   /** The attribute to sort by (letters and digits only), else the default. */
   protected String getSortBy(String defaultName) {
      String name = findParameter("sortby");
      return name != null && name.matches("[A-Za-z][A-Za-z0-9]*") ? name : defaultName;
   }

   protected boolean isSortAscending(boolean defaultAscending) {
      Boolean ascending = findBooleanParameter("sortasc");
      return ascending != null ? ascending : defaultAscending;
   }

   protected boolean includeListInfo() {
      return isWithCounts();
   }

   protected Long getCurrentUserIdId() {
      return config.getUserIdId();
   }

   /** The resource name of the request's path (the segment after the version). */
   protected String getResourceName() {
      String[] parts = getRequest().getPath().split("/");
      for (int i = 0; i < parts.length - 1; i++) {
         if (parts[i].matches("v[0-9]+")) {
            return parts[i + 1];
         }
      }
      return getClass().getSimpleName();
   }

   protected ConflictException notFoundException(String type, Object id) {
      return new ConflictException(type + " '" + id + "' not found", 404);
   }

   /** The PIN account without its PIN. */
   protected Map<String, Object> toMap(Pin pin) {
      Map<String, Object> map = toDataMap(pin);
      map.remove("password");
      return map;
   }

   /** The group's id, name and permission names. */
   protected Map<String, Object> toMap(UserGroup group, Connection connection) throws SQLException {
      Map<String, Object> map = toDataMap(group);
      List<String> permissions = new ArrayList<>();
      try (PreparedStatement st = connection.prepareStatement(
            "SELECT Name FROM UserGroupPermission WHERE UserGroupId = ? ORDER BY Name")) {
         st.setLong(1, group.getId());
         try (ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
               permissions.add(rs.getString(1));
            }
         }
      }
      map.put("permissions", permissions);
      return map;
   }

   // ---- users

   /**
    * The user's status: statusid and status (its name), with details also the justification;
    * "shadow" is set for a shadow account.
    */
   protected Map<String, Object> getUserStatus(Long userIdId, boolean details, AppContext appContext, Connection connection)
         throws SQLException {
      UserStatus status = new UserStatusDao(appContext, getRequestContext()).getStatus(userIdId, connection);
      Map<String, Object> map = new LinkedHashMap<>();
      long type = status == null ? 0 : status.getUserStatusTypeId();
      map.put("statusid", type);
      map.put("status", UserStatus.getUserStatusAsString((int) type));
      if (details) {
         map.put("justification", status == null ? null : status.getJustification());
      }
      if (type == 4) {
         map.put("shadow", true);
      }
      return map;
   }

   /** The user, or null. */
   protected UserId getUserInfo(Long userIdId, boolean mandatory, AppContext appContext, Connection connection)
         throws SQLException, DatabaseException {
      UserId user = new UserDao(appContext, getRequestContext()).selectById(userIdId, connection);
      if (user == null && mandatory) {
         throw new DatabaseException("User " + userIdId + " not found", 404, null);
      }
      return user;
   }

   /** Refuses (403) a user of another organisation than the caller's. */
   protected void checkAccess(UserId user) throws ConflictException {
      if (user == null || !getOrgId().equals(user.getAttribute("orgId"))) {
         throw new ConflictException("User '" + config.getUserName() + "' has no access to this user", 403);
      }
   }

   /** Sets the user's status type (1 to 4, see UserStatus) with its justification. */
   protected void updateUserStatus(Long userIdId, Object oldStatus, Object changedBy, int status, String justification,
         AppContext appContext, Connection connection) throws ConflictException, SQLException {
      if (status < 1 || status > 4) {
         throw new ConflictException("Unknown user status " + status, 400);
      }
      try {
         new UserStatusDao(appContext, getRequestContext()).setStatus(userIdId, status, justification, connection);
      } catch (DaoException e) {
         throw internalErrorException("Cannot set the status of user " + userIdId, e);
      }
   }

   /** A change of a user's groups: the ids of all groups the user shall be a member of. */
   protected static class GroupUpdate {
      final Long userIdId;
      final List<Long> groupIds = new ArrayList<>();

      GroupUpdate(Long userIdId) {
         this.userIdId = userIdId;
      }
   }

   /** The groups of the parameter "groups" (comma-separated group ids; empty: none). */
   protected GroupUpdate createGroupUpdate(Long userIdId, Map<String, Object> parameters) throws ConflictException {
      GroupUpdate update = new GroupUpdate(userIdId);
      Object groups = parameters.get("groups");
      if (groups == null) {
         throw createMissingParameterException();
      }
      for (String id : groups.toString().replaceAll("[\\[\\] ]", "").split(",")) {
         try {
            if (!id.isEmpty()) {
               update.groupIds.add(Long.valueOf(id));
            }
         } catch (NumberFormatException e) {
            throw new ConflictException("Invalid group id " + id, 400);
         }
      }
      return update;
   }

   /** Makes the user a member of exactly the update's groups, which must be groups of the caller's organisation. */
   protected void updateUserGroups(GroupUpdate update, AppContext appContext, Connection connection)
         throws ConflictException, SQLException {
      for (Long groupId : update.groupIds) {
         try (PreparedStatement st = connection.prepareStatement("SELECT 1 FROM UserGroup WHERE UserGroupId = ? AND OrgId = ?")) {
            st.setLong(1, groupId);
            st.setLong(2, getOrgId());
            try (ResultSet rs = st.executeQuery()) {
               if (!rs.next()) {
                  throw new ConflictException("Group " + groupId + " is no group of the organisation", 400);
               }
            }
         }
      }
      try (PreparedStatement st = connection.prepareStatement("DELETE FROM UserGroupMember WHERE UserIdId = ?")) {
         st.setLong(1, update.userIdId);
         st.executeUpdate();
      }
      for (Long groupId : update.groupIds) {
         try (PreparedStatement st = connection.prepareStatement("INSERT INTO UserGroupMember (UserGroupId, UserIdId) VALUES (?, ?)")) {
            st.setLong(1, groupId);
            st.setLong(2, update.userIdId);
            st.executeUpdate();
         }
      }
   }

   /** Refuses (400) an account that was not created, with the reason. */
   protected void checkCreateResult(ResCreateAccount result) throws ConflictException {
      if (result.getError() != null) {
         throw new ConflictException(result.getError(), 400);
      }
   }

   // ---- views

   /** The start of a list view: its name and the place of the status legend (%legend%). */
   protected StringBuilder startListView(String name) {
      StringBuilder view = loadTemplate("pattern/pattern_listview_start.html");
      StringUtils.replacePlaceholders(view, Map.of("%listname%", name), true);
      return view;
   }

   /** The legend of a list's statuses (%legend%): each status name with its number of entries. */
   protected Map<String, String> getStatusLegend(Map<String, Object> legendKeys, Map<String, Object> data) {
      Map<String, Integer> counts = new TreeMap<>();
      for (Object value : data.values()) {
         if (value instanceof Map && ((Map<?, ?>) value).get("status") instanceof Map) {
            counts.merge(String.valueOf(((Map<?, ?>) ((Map<?, ?>) value).get("status")).get("status")), 1, Integer::sum);
         }
      }
      StringBuilder legend = new StringBuilder();
      counts.forEach((status, count) -> legend.append(legend.length() > 0 ? ", " : "").append(status).append(": ").append(count));
      legendKeys.put("%legend%", legend.toString());
      return Map.of("%legend%", legend.toString());
   }

   /** The map's entries as template keys: "%key%" to the value's text. */
   protected Map<String, String> toTemplateKeys(Map<String, Object> data) {
      Map<String, String> keys = new LinkedHashMap<>();
      data.forEach((key, value) -> keys.put("%" + key + "%", value == null ? "" : value.toString()));
      return keys;
   }

   /** Adds the status keys %statusid% and %status% to a list item. */
   protected void addStatusKeys(Map<String, String> item, Map<String, Object> status) {
      item.put("%statusid%", String.valueOf(status.get("statusid")));
      item.put("%status%", String.valueOf(status.get("status")));
   }

   /** The status as HTML. */
   protected StringBuilder buildStatusView(Map<String, Object> status) {
      StringBuilder view = new StringBuilder("<dl class=\"status\"><dt>%status%</dt><dd>%justification%</dd></dl>");
      StringUtils.replacePlaceholders(view, toTemplateKeys(status), true);
      StringUtils.replacePlaceholders(view, Map.of("%justification%", ""), false);
      return view;
   }
}
