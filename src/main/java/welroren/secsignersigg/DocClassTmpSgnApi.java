package welroren.secsignersigg;

import java.util.List;

import welroren.workflow.bo.DocClassTmpSgn;

/** The signers of classification templates (DocClassTmpSgn). */
public interface DocClassTmpSgnApi {

   /** The template's signers with their first and last names. */
   List<DocClassTmpSgn> getSigners(Long docClassTemplateId) throws ConflictException;

   /** Checks and stores the signers. */
   void saveSigners(List<DocClassTmpSgn> docClassTmpSgns) throws ConflictException;
}
