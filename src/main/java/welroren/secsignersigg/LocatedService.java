package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;

/** The base of the services that ServiceLocator hands out: each call reads on a connection of its own. */
abstract class LocatedService<T extends LoginSettingEntity> extends ResponseReader<T> {

   interface Read<R> {
      R run(Connection conn) throws SQLException, DatabaseException, ConflictException;
   }

   LocatedService() {
      super(AppContext.getInstance(), new ReaderOptions());
   }

   /** The result of the read; a database error is a ConflictException (500). */
   protected <R> R read(Read<R> read) throws ConflictException {
      try (Connection conn = getAppContext().openConnection()) {
         return read.run(conn);
      } catch (SQLException | DatabaseException e) {
         throw new ConflictException("Cannot read " + createEmptyEntity().getTableName(), 500, e);
      }
   }

   /** The object with that id (and, if tenantId is given, of that tenant in the column orgColumn), or null. */
   protected T find(Long id, String orgColumn, Long tenantId) throws ConflictException {
      T example = createEmptyEntity();
      example.setId(id);
      if (tenantId != null)
         example.setAttribute(orgColumn, tenantId);
      return id == null ? null : read(conn -> ResponseReader.extractSingle(selectByExample(example, conn), example.getTableName(), String.valueOf(id), false));
   }
}
