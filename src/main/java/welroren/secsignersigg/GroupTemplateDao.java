/*
 * Reads and writes the organisations' group templates through the ResponseReader's
 * query-by-example methods. Lookups are always limited to an organisation. Create and update first
 * validate the name and check that each listed user group exists in that organisation. Updates
 * match on both id and organisation and must change exactly one row. Deletion matches on the id
 * alone.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import welroren.user.bo.GroupTemplate;

/** The organisations' group templates (table GroupTemplate). */
public class GroupTemplateDao extends ResponseReader<GroupTemplate> {

   public GroupTemplateDao(AppContext appContext, ReaderOptions readerOptions) {
      super(appContext, readerOptions);
   }

   @Override
   protected GroupTemplate createEmptyEntity() {
      return new GroupTemplate();
   }

   /** The template with the id in the organisation, or null. */
   public GroupTemplate findById(Long id, Long orgId, Connection conn) throws SQLException {
      GroupTemplate example = new GroupTemplate();
      example.setId(id);
      example.setOrgId(orgId);
      List<GroupTemplate> found = selectByExample(example, conn);
      // When several rows match, only the first is returned.
      return found.isEmpty() ? null : found.get(0);
   }

   public List<GroupTemplate> findByOrgId(Long orgId, Connection conn) throws SQLException {
      GroupTemplate example = new GroupTemplate();
      example.setOrgId(orgId);
      // The example also carries the sort order, so templates come back by name.
      example.setOrderBy("A.name");
      return selectByExample(example, conn);
   }

   /** Stores a new template of the organisation and returns it with its id. */
   public GroupTemplate create(GroupTemplate template, Long orgId, Connection conn) throws DaoException, SQLException {
      // Clearing the id makes insert store a new row, and the organisation is forced to the
      // caller's.
      template.setId(null);
      template.setOrgId(orgId);
      checkTemplate(template, conn);
      insert(template, conn);
      return template;
   }

   /** Replaces name, description and groups of the organisation's template with the template's id. */
   public void update(GroupTemplate template, Long orgId, Connection conn) throws DaoException, SQLException {
      checkTemplate(template, conn);
      // Marks these two fields as null fields, so that an update with them unset can clear the
      // stored values.
      template.addNullFields("description", "genericUserGroupIds");
      GroupTemplate condition = new GroupTemplate();
      condition.setId(template.getId());
      condition.setOrgId(orgId);
      // Zero changed rows means no template with this id exists in this organisation, and that is
      // reported as not found.
      if (update(template, condition, conn) != 1) {
         throw new DaoException("Group template " + template.getId() + " not found");
      }
   }

   public void delete(Long id, Connection conn) throws DaoException, SQLException {
      GroupTemplate example = new GroupTemplate();
      example.setId(id);
      try {
         deleteOneByExample(example, conn);
      } catch (DeletionException | DatabaseException e) {
         // Deletion and database failures both reach the caller as a DaoException with the same
         // message.
         throw new DaoException(e.getMessage(), e);
      }
   }

   /** A template needs a name, and each of its groups must be a user group of its organisation. */
   private void checkTemplate(GroupTemplate template, Connection conn) throws DaoException, SQLException {
      if (template.getName() == null || template.getName().isBlank()) {
         throw new DaoException("A group template needs a name");
      }
      // Each listed id is checked by its own query, trimmed first, so one id that is missing or
      // belongs to another organisation rejects the whole template.
      for (String id : template.getGenericUserGroupIdsList()) {
         try (PreparedStatement st = conn.prepareStatement("SELECT 1 FROM UserGroup WHERE UserGroupId = ? AND OrgId = ?")) {
            st.setString(1, id.trim());
            st.setObject(2, template.getOrgId());
            try (ResultSet rs = st.executeQuery()) {
               if (!rs.next()) {
                  throw new DaoException("User group " + id + " is no group of org " + template.getOrgId());
               }
            }
         } catch (SQLException e) {
            // SQLSTATE 22018 is the standard code for an invalid character value in a cast, which
            // arises when the id text is not numeric. Only that case becomes a DaoException, and
            // other SQL errors are rethrown.
            if (!"22018".equals(e.getSQLState())) {
               throw e;
            }
            throw new DaoException("User group id " + id + " is not a number");
         }
      }
   }
}
