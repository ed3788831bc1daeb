/*
 * Default methods on the generic entity repository: an example entity with only the template id
 * set finds that template's signers, and saveAll stores a whole list in one save call, rewrapping
 * DaoException as RepositoryException.
 */
package welroren.secsignersigg;

import java.util.List;

import welroren.workflow.bo.DocClassTmpSgn;

/** DocClassTmpSgn repository: a template's signers in their order, and saving a list. */
public interface DocClassTmpSgnDao extends EntityRepository<DocClassTmpSgn> {

   default List<DocClassTmpSgn> findByTemplateId(Long docClassTemplateId) throws RepositoryException {
      DocClassTmpSgn example = new DocClassTmpSgn();
      example.setDocClassTemplateId(docClassTemplateId);
      // Signer index first, with the id breaking ties so signers with equal indexes keep a
      // repeatable order.
      example.setOrderBy("A.signerIndex, A.DocClassTmpSgnId");
      return findAll(example);
   }

   default void saveAll(List<DocClassTmpSgn> signers) throws RepositoryException {
      try {
         save(signers);
      } catch (DaoException e) {
         throw new RepositoryException("Cannot save the signers", e);
      }
   }
}
