/*
 * Repository type for workflow documents that adds nothing to EntityRepository.
 */
package welroren.secsignersigg;

public interface WorkflDocumentDao extends EntityRepository<welroren.workflow.bo.WorkflDocument> {
}
