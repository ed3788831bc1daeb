package welroren.secsignersigg;

import java.util.List;

/** Finds, saves, updates and deletes business objects by example. */
public interface EntityRepository<T> {

   /** The first object that matches the example, or null. */
   T findFirst(T example) throws RepositoryException;

   List<T> findAll(T example) throws RepositoryException;

   /** The object with this key, or null. */
   T findById(Long id) throws RepositoryException;

   void insertAll(List<T> entities) throws RepositoryException;

   /** Sets the attributes that values sets in the objects that match the condition. */
   long update(T condition, T values) throws RepositoryException;

   /** Deletes the objects that match the filter and returns their number. */
   long deleteByFilter(T filter) throws RepositoryException;

   /** Inserts the object (and sets its id), or updates it if it has an id. */
   void save(T entity) throws DaoException;

   void save(List<T> entities) throws DaoException;
}
