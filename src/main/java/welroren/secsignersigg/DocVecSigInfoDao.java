/*
 * Each default method builds an entity and hands it to the generic repository: an example entity
 * with fields set for finds, a condition entity plus a values entity for updates, and an IN filter
 * on the id column for bulk deletes. DaoException thrown while setting up the entity is rewrapped
 * as RepositoryException.
 */
package welroren.secsignersigg;

import java.sql.Types;
import java.util.List;
import java.util.Set;

import welroren.workflow.bo.DocVecSigInfo;

/** DocVecSigInfo repository: by document vector, by id and bulk delete. */
public interface DocVecSigInfoDao extends EntityRepository<DocVecSigInfo> {

   default void saveDocVecSigInfo(DocVecSigInfo docVecSigInfo) throws RepositoryException {
      try {
         save(docVecSigInfo);
      } catch (DaoException e) {
         throw new RepositoryException("Cannot save DocVecSigInfo", e);
      }
   }

   default List<DocVecSigInfo> findByDocVectorId(Long docVectorId) throws RepositoryException {
      DocVecSigInfo example = new DocVecSigInfo();
      // The vector id is the only field set on this example entity.
      example.setDocVectorId(docVectorId);
      return findAll(example);
   }

   /** Writes the given values to the row with this id. */
   default void updateDocVecSigInfo(Long id, DocVecSigInfo values) throws RepositoryException {
      DocVecSigInfo condition = new DocVecSigInfo();
      condition.setId(id);
      // Any count other than one throws, including zero for an id with no row.
      if (update(condition, values) != 1) {
         throw new RepositoryException("DocVecSigInfo " + id + " not found");
      }
   }

   default List<DocVecSigInfo> findAll() throws RepositoryException {
      DocVecSigInfo example = new DocVecSigInfo();
      // Sorted by id so repeated calls list the rows in the same order.
      example.setOrderBy("A.DocVecSigInfoId");
      return findAll(example);
   }

   default long deleteByIds(Set<Long> ids) throws RepositoryException {
      DocVecSigInfo pattern = new DocVecSigInfo();
      try {
         // The filter takes the column name and BIGINT as the SQL type of the ids.
         pattern.addInFilter("DocVecSigInfoId", Types.BIGINT, ids);
      } catch (DaoException e) {
         throw new RepositoryException("Cannot build the delete pattern for DocVecSigInfo " + ids, e);
      }
      return deleteByFilter(pattern);
   }
}
