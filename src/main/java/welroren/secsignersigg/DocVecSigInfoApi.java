/*
 * Service contract for saving, reading, updating and deleting DocVecSigInfo records by id or by
 * document vector, with every failure surfacing as the checked ConflictException.
 */
package welroren.secsignersigg;

import java.util.List;
import java.util.Set;

import welroren.workflow.bo.DocVecSigInfo;

/** Stores where the documents on the KI server were signed (DocVecSigInfo). */
public interface DocVecSigInfoApi {

   void saveDocVecSigInfo(DocVecSigInfo docVecSigInfo) throws ConflictException;

   List<DocVecSigInfo> findByDocVectorId(Long docVectorId) throws ConflictException;

   DocVecSigInfo updateDocVecSigInfo(Long id, DocVecSigInfo docVecSigInfo) throws ConflictException;

   DocVecSigInfo findById(Long id) throws ConflictException;

   List<DocVecSigInfo> findAll() throws ConflictException;

   /**
    * Takes a set, so each id is passed at most once.
    */
   long deleteByIds(Set<Long> ids) throws ConflictException;
}
