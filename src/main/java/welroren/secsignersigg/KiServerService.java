package welroren.secsignersigg;

import java.util.List;

import welroren.workflow.bo.DocClassTemplate;

/**
 * Interface to communicate with a KI server. Defines methods to handle document
 * classification and storage.
 */
public interface KiServerService {

    /**
     * Uploads a classification template to the KI server.
     * 
     * @param docClassTemplate
     *            the classification template
     * @param orgWorkflowId
     *            the ID of the organization workflow
     * @throws ConflictException
     *             if the operation fails
     */
    void uploadClassTemplate(DocClassTemplate docClassTemplate, Long orgWorkflowId)
            throws ConflictException;

    /**
     * Classifies a document by sending it to the KI server.
     * 
     * @param file
     *            the file to classify
     * @param orgWorkflowId
     *            the ID of the organization workflow
     * @return a list of classification results
     * @throws ConflictException
     *             if the operation fails
     */
    List<ClassificationResult> classifyDocument(FileEntry file, Long orgWorkflowId)
            throws ConflictException;

    /**
     * Saves a document to the KI server.
     * 
     * @param file
     *            the file to save
     * @param orgWorkflowId
     *            the ID of the organization workflow
     * @return the document vector ID
     * @throws ConflictException
     *             if the operation fails
     */
    Long saveDocument(FileEntry file, Long orgWorkflowId) throws ConflictException;
}
