/*
 * Loads and stores the signers attached to a classification template. getSigners reads the rows
 * through the DAO and fills in first and last names. For USER signers the names come from the
 * identity profile of their SecSignID, resolved in the session's organisation. For EXTERNAL
 * signers they come from a contact lookup limited to the org IDs the session user may access.
 * saveSigners runs validateSigners over every entry before one saveAll call, so a single invalid
 * entry stops the whole save. DAO errors and contact lookup errors are rethrown as
 * ConflictException.
 */
package welroren.secsignersigg;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.IdProfile;
import welroren.workflow.bo.DocClassTmpSgn;

@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class DocClassTmpSgnService implements DocClassTmpSgnApi {

    @Inject
    private DocClassTmpSgnDao docClassTmpSgnDao;

    @Inject
    private SecSignIdProvider secSignIdService;

    @Inject
    private SessionContext sessionContext;

    @Inject
    private IdProfileService idProfileService;

    @Inject
    private ExternalContactService externalContactService;

    @Inject
    private AccessService accessService;

    @NotNull
    @Override
    public List<DocClassTmpSgn> getSigners(@NotNull final Long docClassTemplateId)
            throws ConflictException {
        // A null ID fails here with NullPointerException, before the DAO is called, and not with
        // ConflictException.
        Objects.requireNonNull(docClassTemplateId,
                "Cannot get signers for classification template: docClassTemplateId is null.");
        try {
            List<DocClassTmpSgn> docClassTmpSgns =
                    docClassTmpSgnDao.findByTemplateId(docClassTemplateId);

            // A null or empty DAO result is returned unchanged, and the access lookup below is
            // skipped.
            if (CollectionUtils.isNullOrEmpty(docClassTmpSgns)) {
                return docClassTmpSgns;
            }

            // The allowed org IDs are computed once per call and reused for every external
            // signer's contact lookup.
            Set<Long> orgIds = this.accessService.getAllowedIds(this.sessionContext.getOrgId(),
                    this.sessionContext.getUserIdId());

            for (DocClassTmpSgn tmpSgn : docClassTmpSgns) {
                String signerName = tmpSgn.getSignerName();
                // Entries whose type is neither USER nor EXTERNAL pass through both branches and
                // keep the names they were loaded with.
                if (SignerType.USER == SignerType.fromValue(tmpSgn.getSignerType())) {

                    SecSignID secSignId = this.secSignIdService.getSecSignIdByName(signerName,
                            this.sessionContext.getOrgId(), true);

                    IdProfile profile = this.idProfileService.findProfile(secSignId);
                    tmpSgn.setSignerName(signerName);
                    tmpSgn.setFirstName(profile.getFirstName());
                    tmpSgn.setLastName(profile.getLastName());
                }

                if (SignerType.EXTERNAL == SignerType.fromValue(tmpSgn.getSignerType())) {
                    Map<String, Map<String, Object>> result =
                            this.externalContactService.findContacts(signerName, null, orgIds);
                    // The contact result is keyed by the signer name, which for external signers
                    // is their e-mail address. The "firstname" and "lastname" values are read from
                    // that entry.
                    Map<String, Object> extSign = result.get(signerName);

                    tmpSgn.setFirstName(
                            MapUtils.getValue(extSign, new String[] {"firstname"}));
                    tmpSgn.setLastName(
                            MapUtils.getValue(extSign, new String[] {"lastname"}));
                }
            }

            return docClassTmpSgns;
        } catch (RepositoryException ex) {
            throw new ConflictException(
                    "Error reading signers for classification template from database. docClassTemplateId: "
                            + docClassTemplateId,
                    ex);
        } catch (DatabaseException ex) {
            throw new ConflictException("Error reading external signer information from contacts.",
                    ex);
        }
    }

    @Override
    public void saveSigners(@NotNull final List<DocClassTmpSgn> docClassTmpSgns)
            throws ConflictException {
        // A null or empty list returns without validation or any database access.
        if (CollectionUtils.isNullOrEmpty(docClassTmpSgns)) {
            // nothing to do
            return;
        }

        // Validation runs before any write, so a ConflictException from it means nothing was
        // saved.
        validateSigners(docClassTmpSgns);

        try {
            this.docClassTmpSgnDao.saveAll(docClassTmpSgns);
        } catch (RepositoryException ex) {
            throw new ConflictException(
                    "Error saving Signers for Classification Template to Database", ex);
        }

    }

    /**
     * USER signers are checked only by resolving their SecSignID; the result is discarded, and any
     * exception from the lookup propagates. EXTERNAL names must pass an e-mail pattern. Any other
     * type is rejected with ConflictException carrying status 400.
     */
    private final void validateSigners(@NotNull List<DocClassTmpSgn> docClassTmpSgns)
            throws ConflictException {
        if (CollectionUtils.isNullOrEmpty(docClassTmpSgns)) {
            return;
        }

        for (DocClassTmpSgn tmpSgn : docClassTmpSgns) {
            String signerName = tmpSgn.getSignerName();
            if (SignerType.USER == SignerType.fromValue(tmpSgn.getSignerType())) {
                this.secSignIdService.getSecSignIdByName(signerName, this.sessionContext.getOrgId(),
                        true);
            } else if (SignerType.EXTERNAL == SignerType.fromValue(tmpSgn.getSignerType())) {
                boolean isMail = signerName != null
                        && signerName.matches("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$");
                if (!isMail) {
                    throw new ConflictException(
                            "The provided signername for the external signer " + signerName
                                    + " is not a valid E-Mail. Please make sure that for external signers a valid E-Mail adress is provided",
                            400);
                }
            } else {
                throw new ConflictException("The provided signertype for the signer " + signerName
                        + " is not a valid. Please make sure that the signer is of type USER or EXTERNAL",
                        400);
            }
        }
    }

}
