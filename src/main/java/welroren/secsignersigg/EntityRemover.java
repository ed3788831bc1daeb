/*
 * Deletes the stored object an EntityKey names: through the reader EntityAssigner.readerFor makes
 * for the key's type, it builds an empty example carrying the key's id and deletes the one match.
 * Any deletion or database failure is rethrown as an IllegalStateException naming the table and
 * id.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

/** Deletes the one stored business object with the given key. */
public class EntityRemover {

   private final AppContext appContext;

   public EntityRemover(AppContext appContext) {
      this.appContext = appContext;
   }

   public void remove(EntityKey key, Connection conn) {
      ResponseReader<LoginSettingEntity> reader = EntityAssigner.readerFor(appContext, key.getType());
      LoginSettingEntity example = reader.createEmptyEntity();
      example.setId(key.getId());
      try {
         reader.deleteOneByExample(example, conn);
      } catch (DeletionException | DatabaseException | SQLException e) {
         throw new IllegalStateException("Cannot remove " + example.getTableName() + " " + key.getId(), e);
      }
   }
}
