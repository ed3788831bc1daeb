/*
 * Moves each given business object into an organisation and stores it. For every record it builds
 * a reflection-based reader for the object's class, writes the org id into the attribute the
 * object maps for "orgId", then tries an update by id and falls back to an insert. The static
 * readerFor factory is also used by EntityRemover.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Assigns business objects to an organisation: sets their orgId and stores them (a new object is
 * inserted, one with an id has its row updated).
 */
public class EntityAssigner {

   private final AppContext appContext;

   public EntityAssigner(AppContext appContext) {
      this.appContext = appContext;
   }

   public void assign(Long orgId, List<EntityRecord> records, Connection conn) {
      for (EntityRecord record : records) {
         LoginSettingEntity entity = record.getEntity();
         ResponseReader<LoginSettingEntity> reader = readerFor(appContext, entity.getClass());
         String orgColumn = entity.findAttribute("orgId");
         // The loop stops at the first object without an orgId attribute; records before it have
         // already been sent to conn.
         if (orgColumn == null) {
            throw new IllegalArgumentException(entity.getTableName() + " belongs to no organisation");
         }
         entity.setAttribute(orgColumn, orgId);
         try {
            // With an id, the row of that id is updated; when no row matched (count 0), or when
            // the object has no id, it is inserted instead.
            if (entity.getId() != null) {
               LoginSettingEntity condition = reader.createEmptyEntity();
               condition.setId(entity.getId());
               if (reader.update(entity, condition, conn) > 0) {
                  continue;
               }
            }
            reader.insert(entity, conn);
         } catch (DaoException | SQLException e) {
            throw new IllegalStateException("Cannot assign " + entity.getTableName() + " to org " + orgId, e);
         }
      }
   }

   /** A reader for business objects of the given kind. */
   static <T extends LoginSettingEntity> ResponseReader<T> readerFor(AppContext appContext, Class<? extends T> type) {
      // The anonymous reader creates empty objects through the type's public no-argument
      // constructor; a type lacking one fails with IllegalStateException when the first empty
      // object is needed.
      return new ResponseReader<>(appContext, new ReaderOptions()) {
         @Override
         protected T createEmptyEntity() {
            try {
               return type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
               throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
         }
      };
   }
}
