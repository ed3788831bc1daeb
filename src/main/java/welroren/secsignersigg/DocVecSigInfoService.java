/*
 * Thin service over DocVecSigInfoDao. Each method checks its arguments, makes one DAO call, and
 * rethrows RepositoryException as ConflictException, mostly with the cause's message appended.
 * Null IDs or objects fail with NullPointerException before the DAO is reached.
 */
package welroren.secsignersigg;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import welroren.workflow.bo.DocVecSigInfo;

/**
 * Service that manages {@link DocVecSigInfo} instances.
 */
@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class DocVecSigInfoService implements DocVecSigInfoApi {

    @Inject
    private DocVecSigInfoDao docVecSigInfoDao;

    @Override
    public void saveDocVecSigInfo(@NotNull final DocVecSigInfo docVecSigInfo)
            throws ConflictException {
        Objects.requireNonNull(docVecSigInfo, "Cannot save DocVecSigInfo: docVecSigInfo is null.");
        try {
            // The DAO's result is not returned, so callers get no generated ID from this method.
            docVecSigInfoDao.saveDocVecSigInfo(docVecSigInfo);
        } catch (RepositoryException ex) {
            throw new ConflictException("DocVecSigInfo could not be created:", ex);
        }
    }

    @NotNull
    @Override
    public List<DocVecSigInfo> findByDocVectorId(@NotNull final Long docVectorId)
            throws ConflictException {
        Objects.requireNonNull(docVectorId, "Given document vector ID must not be null.");
        try {
            // The DAO's list is returned as it is, without filtering or copying here.
            return docVecSigInfoDao.findByDocVectorId(docVectorId);
        } catch (RepositoryException ex) {
            throw new ConflictException("DocVecSigInfo for the specified docVectorId could not be read: docVectorId " + docVectorId
                    + ": " + ex.getMessage(), ex);
        }
    }

    @Override
    public DocVecSigInfo updateDocVecSigInfo(@NotNull final Long id,
            @NotNull final DocVecSigInfo docVecSigInfo) throws ConflictException {
        Objects.requireNonNull(id, "Given target ID must not be null.");
        Objects.requireNonNull(docVecSigInfo, "Given update object must not be null.");
        try {
            // After the update the row is read back through findById, so the caller gets the
            // stored state rather than the object it passed in. If that read fails, the error
            // carries findById's message and not the update message.
            docVecSigInfoDao.updateDocVecSigInfo(id, docVecSigInfo);
            return findById(id);
        } catch (RepositoryException ex) {
            throw new ConflictException(
                    "DocVecSigInfo for the specified primary key could not be updated: "
                            + ex.getMessage(), ex);
        }
    }

    @Override
    public DocVecSigInfo findById(@NotNull final Long id) throws ConflictException {
        Objects.requireNonNull(id, "Given docVecSigInfo ID must not be null.");
        try {
            // The DAO's result is returned as it is; no not-found check is made here.
            return docVecSigInfoDao.findById(id);
        } catch (RepositoryException ex) {
            throw new ConflictException("DocVecSigInfo for the specified primary key could not be "
                    + "read: id = " + id + ": " + ex.getMessage(), ex);
        }
    }

    @NotNull
    @Override
    public List<DocVecSigInfo> findAll() throws ConflictException {
        try {
            return docVecSigInfoDao.findAll();
        } catch (RepositoryException ex) {
            throw new ConflictException("Could not read all docVecSigInfos from database: "
                    + ex.getMessage(), ex);
        }
    }

    @Override
    public long deleteByIds(@NotNull final Set<Long> ids) throws ConflictException {
        // An empty set is rejected with ConflictException before the DAO is called. A null set
        // fails with NullPointerException on isEmpty.
        if (ids.isEmpty()) {
            throw new ConflictException("The list of provided docVecSigInfoIds cannot be empty.");
        }
        try {
            // The returned count is whatever the DAO reports as deleted, which may be lower than
            // the number of IDs given.
            return docVecSigInfoDao.deleteByIds(ids);
        } catch (RepositoryException ex) {
            throw new ConflictException("Could not delete docVecSigInfos from database: "
                    + ex.getMessage(), ex);
        }
    }
}
