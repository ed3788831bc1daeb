/*
 * Deletes SharedAccess rows and the SharedAccessState rows that refer to them, by document, by
 * folder, or by single id within an organization. Each public delete first removes the matching
 * states through the SharedAccessStateDao from DaoFactory, then the SharedAccess rows. The states
 * are found by matching their SharedAccessId against SharedAccess rows, so those rows must still
 * exist at that point. Creating and reading entities is inherited from ResponseReader.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.portal.bo.SharedAccess;
import welroren.mobile.portal.bo.SharedAccessState;

public class SharedAccessDao extends ResponseReader<SharedAccess> {

    public SharedAccessDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected SharedAccess createEmptyEntity() {
        return new SharedAccess();
    }

    /**
     * Both ids must be non-null; a null fails fast with NullPointerException before any row is
     * deleted.
     */
    public void deleteSharedAccessOnDocument(@NotNull Long documentId, @NotNull Long orgId, Connection conn)
            throws DatabaseException, SQLException {

        Objects.requireNonNull(documentId, "Cannot delete shared acccess object on document. DocumentId is null.");
        Objects.requireNonNull(orgId, "Cannot delete shared acccess object on document. OrgId is null.");

        // delete the SharedAccessStates first
        deleteSharedAccessStates(null, documentId, orgId, conn);

        SharedAccess sharedAccess = new SharedAccess();
        sharedAccess.setDocumentId(documentId);
        // The SharedAccess rows are matched by document id alone; orgId only narrows which states
        // were deleted above.
        long deletedCount = deleteByExample(sharedAccess, conn);
        Logger.info("Deleted " + deletedCount + " shared access objects on document with ID '" + documentId + "'.");
    }

    public void deleteSharedAccessOnFolder(@NotNull Long folderId, @NotNull Long orgId, Connection conn)
            throws DatabaseException, SQLException {

        Objects.requireNonNull(folderId, "Cannot delete shared acccess object on folder. FolderId is null.");
        Objects.requireNonNull(orgId, "Cannot delete shared acccess object on folder. OrgId is null.");

        // delete the SharedAccessStates first
        deleteSharedAccessStates(folderId, null, orgId, conn);

        SharedAccess sharedAccess = new SharedAccess();
        sharedAccess.setFolderId(folderId);
        long deletedCount = deleteByExample(sharedAccess, conn);
        Logger.info("Deleted " + deletedCount + " shared access objects on folder with ID '" + folderId + "'.");
    }

    /**
     * Builds a QBE pattern of SharedAccess rows in the org with the given document or folder id,
     * then deletes every state whose SharedAccessId matches a row of that pattern.
     */
    private final void deleteSharedAccessStates(Long folderId, Long documentId, Long orgId, Connection conn)
            throws DatabaseException, SQLException {
    
        // Attached below as the additional pattern of the SharedAccess match, with its id set to
        // 1.
        SharedAccess statusObject = new SharedAccess();
        statusObject.setId(Long.valueOf(1));

        SharedAccess sharedAccessQbeObject = new SharedAccess();
        sharedAccessQbeObject.setOrgId(orgId);

        // A document id takes precedence when both ids are set; with neither, nothing is deleted
        // and a DatabaseException is raised.
        if (documentId != null) {
            sharedAccessQbeObject.setDocumentId(documentId);
        } else if (folderId != null) {
            sharedAccessQbeObject.setFolderId(folderId);
        } else {
            throw new DatabaseException(
                    "Cannot delete shared access states. Neither document id nor folder id "
                            + " of the shared access objects were specified.");
        }

        sharedAccessQbeObject.setAdditionalPattern(statusObject);
        sharedAccessQbeObject.setTableName("SharedAccess");

        SharedAccessState qbeSharedAccessState = new SharedAccessState();
        try {
            // A DaoException from setting the pattern is rethrown as a DatabaseException, so
            // callers handle a single exception type.
            qbeSharedAccessState.setQbePattern("SharedAccessId", 12, sharedAccessQbeObject);
        } catch (DaoException e) {
            throw new DatabaseException("Cannot set QBE pattern for sharedAccessId to delete"
                    + " a shared access object on a document or folder: " + e.getMessage(), e);
        }
        DaoFactory.getDao(SharedAccessStateDao.class).deleteByExample(qbeSharedAccessState, conn);
    }

    public void deleteSharedAccessById(@NotNull Long sharedAccessId, @NotNull Long orgId, Connection conn)
            throws DatabaseException, SQLException {

        Objects.requireNonNull(sharedAccessId, "Cannot delete shared acccess object. SharedAccessId is null.");
        Objects.requireNonNull(orgId, "Cannot delete shared acccess object. OrgId is null.");

        // The states that point at this SharedAccess row of the org are deleted first.
        SharedAccess qbeOrgSharedAccess = new SharedAccess();
        qbeOrgSharedAccess.setOrgId(orgId);
        SharedAccessState qbeSharedAccessState = new SharedAccessState();
        qbeSharedAccessState.setSharedAccessId(sharedAccessId);
        // The join restricts the deleted states to those whose SharedAccess row belongs to orgId.
        qbeSharedAccessState.addJoin(qbeOrgSharedAccess, new String[] { "SharedAccessId" }, new String[] { "SharedAccessId" });
        DaoFactory.getDao(SharedAccessStateDao.class).deleteByExample(qbeSharedAccessState, conn);

        SharedAccess qbeSharedAccess = new SharedAccess();
        qbeSharedAccess.setId(sharedAccessId);
        qbeSharedAccess.setOrgId(orgId);
        long deletedCount = deleteByExample(qbeSharedAccess, conn);

        // A count other than one raises an exception, but this method does not restore the states
        // it deleted above.
        if (deletedCount != 1) {
            throw new DatabaseException("Deleted " + deletedCount + " shared access objects with ID '" + sharedAccessId + "'. Must be exactly 1!");
        }
    }
}
