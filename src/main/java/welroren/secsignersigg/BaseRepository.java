/*
 * Maps the EntityRepository calls onto a ResponseReader that is looked up anew for each call and
 * given the subclass's connection. Subclasses supply createEntity, which fixes the entity class
 * and serves as a blank condition or as the source of the table name in messages. Checked reader
 * and SQL failures come back wrapped in RepositoryException, except in save, which throws
 * DaoException.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * A repository on one request's connection: each call goes to the subclass's reader (by default
 * a plain reader of createEntity's kind). Inserts (and so save) validate the object first.
 */
public abstract class BaseRepository<T extends LoginSettingEntity> implements EntityRepository<T> {

   @SuppressWarnings("unchecked")
   protected ResponseReader<T> getResponseReader() {
      // The reader is chosen by the runtime class of a fresh createEntity() result. The cast is
      // unchecked because getClass yields a wildcard class type.
      return EntityAssigner.readerFor(AppContext.getInstance(), (Class<T>) createEntity().getClass());
   }

   protected abstract T createEntity();

   protected abstract Connection getConnection();

   @Override
   public T findFirst(T example) throws RepositoryException {
      List<T> found = findAll(example);
      // An empty result gives null, not an exception. With several matches, the first in the
      // reader's order is returned.
      return found.isEmpty() ? null : found.get(0);
   }

   @Override
   public List<T> findAll(T example) throws RepositoryException {
      try {
         return getResponseReader().selectByExample(example, getConnection());
      } catch (SQLException e) {
         throw new RepositoryException("Cannot find " + example.getTableName() + " objects", e);
      }
   }

   @Override
   public T findById(Long id) throws RepositoryException {
      try {
         return getResponseReader().selectById(id, getConnection());
      } catch (SQLException | DatabaseException e) {
         throw new RepositoryException("Cannot find " + createEntity().getTableName() + " " + id, e);
      }
   }

   @Override
   public void insertAll(List<T> entities) throws RepositoryException {
      try {
         getResponseReader().insertAll(entities, getConnection());
      } catch (DaoException | SQLException e) {
         throw new RepositoryException("Cannot insert " + createEntity().getTableName() + " objects", e);
      }
   }

   @Override
   public long update(T condition, T values) throws RepositoryException {
      try {
         // The reader takes the new values first and the condition second, the reverse of this
         // method's parameter order.
         return getResponseReader().update(values, condition, getConnection());
      } catch (DaoException | SQLException e) {
         throw new RepositoryException("Cannot update " + condition.getTableName() + " objects", e);
      }
   }

   @Override
   public long deleteByFilter(T filter) throws RepositoryException {
      try {
         return getResponseReader().deleteByExample(filter, getConnection());
      } catch (DatabaseException | SQLException e) {
         throw new RepositoryException("Cannot delete " + filter.getTableName() + " objects", e);
      }
   }

   /** An object with an id updates its row (inserts it if there is none); one without is inserted. */
   @Override
   public void save(T entity) throws DaoException {
      try {
         // With an id, a blank entity holding only that id is the update condition. A count of 0,
         // for example for id 42 when no such row exists, falls through to insert. A null id
         // always inserts.
         if (entity.getId() != null) {
            T condition = createEntity();
            condition.setId(entity.getId());
            if (getResponseReader().update(entity, condition, getConnection()) > 0) {
               return;
            }
         }
         getResponseReader().insert(entity, getConnection());
      } catch (SQLException e) {
         // Only SQLException is wrapped here; a DaoException from the reader passes through
         // unchanged.
         throw new DaoException("Cannot save " + entity.getTableName(), e);
      }
   }

   @Override
   public void save(List<T> entities) throws DaoException {
      // A failing entity stops the loop, and entities saved before it are not undone here.
      for (T entity : entities) {
         save(entity);
      }
   }
}
