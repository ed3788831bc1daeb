/*
 * Main signature portal permission group. It grants the broad portal API (templates, workflows,
 * portfolios, workflow steps and documents, signature positions, archives, signature images,
 * searches) plus two server-side workflow calls. It comes first in PermissionGroup.allGroups, so
 * any endpoint it shares with another group resolves here. Unlike the other permission groups it
 * can also be permitted through the portal add-on alone, and then getExtraPins contributes an
 * add-on pin.
 */
package welroren.secsignersigg;

import java.util.Collections;
import java.util.List;

import welroren.pintan.bo.Pin;

public class SignaturePortalGroup extends PermissionGroup {

    /**
     * The endpoint list contains every endpoint of SignatureVerificationGroup, ArchiveUserGroup
     * and ArchiveMaintainerGroup, and two of PortalDownloadGroup's. It does not contain
     * viewPortfolioArchive, the download endpoints, bulk signature or the automatic-position
     * endpoints. Besides the signatureportal names it includes one rest.v1
     * remote-signature-account call and two secappserver workflow calls.
     */
    public SignaturePortalGroup() {
        // Any endpoint added here wins endpoint lookup over the later groups in
        // PermissionGroup.allGroups, even when those groups list it too; order within this list
        // does not affect lookup.
        super(BuiltInUserGroup.SIGNATURE_GROUP_PORTAL_API, "50012581", "50012582",
                "welroren.secsignid.rest.signatureportal.v1.SPTemplate.getWorkflowTemplateList",
                "welroren.secsignid.rest.signatureportal.v1.SPTemplate.getWorkflowTemplateDetails",
                "welroren.secsignid.rest.signatureportal.v1.SPTemplate.createWorkflowTemplate",
                "welroren.secsignid.rest.signatureportal.v1.SPTemplate.updateWorkflowTemplate",
                "welroren.secsignid.rest.signatureportal.v1.SPTemplate.deleteWorkflowTemplate",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflow.getWorkflowList",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflow.getWorkflowDetails",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflow.createWorkflow",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflow.updateWorkflow",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflow.deleteWorkflow",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioList",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioDetails",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioVerificationResults",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioProcessResults",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.getWorkflowPortfolioDocumentVerificationDetails",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.createPortfolio",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.updatePortfolio",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.deletePortfolio",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.addBackPortfolio",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.getPortfolioWorkflowStepList",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.getPortfolioWorkflowStepDetails",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.createWorkflowStepPortfolio",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.updateWorkflowStepPortfolio",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowStep.deleteWorkflowStepPortfolio",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.getWorkflowPortfolioDocumentDetails",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.createWorkflowPortfolioDocument",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.updateWorkflowPortfolioDocument",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.deleteWorkflowPortfolioDocument",
                "welroren.secsignid.rest.signatureportal.v1.SPMetaData.getSignaturePortalPortfolioMetaDataList",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflow.startWorkflow",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflow.editWorkflow",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.processPortfolio",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolioStatus.getPortfolioStatus",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.getResult",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.getTemplate",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.getTemplateList",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.createTemplate",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowSigPos.deleteTemplate",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.createPortfolioArchive",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.getPortfolioArchive",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.updatePortfolioArchiveProcessedStatus",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.makePortfolioArchiveAvailable",
                "welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.getUsersSignatureImages",
                "welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.getUserSignatureAnnotImageList",
                "welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.getSignatureAnnotImageDetails",
                "welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.updateUserSignatureAnnotImage",
                "welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.deleteUserSignatureAnnotImage",
                "welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.updateFixedUserSignatureAnnotImage",
                "welroren.secsignid.rest.signatureportal.v1.SPSignatureImage.deleteFixedUserSignatureAnnotImage",
                "welroren.secsignid.rest.v1.RemoteSignatureAccount.deleteRemoteSignatureAccounts",
                "welroren.secsignid.rest.signatureportal.v1.SPSearch.searchUserProfile",
                "welroren.secsignid.rest.signatureportal.v1.SPSearch.searchExternalUserProfile",
                "welroren.secsignid.rest.signatureportal.v1.SPSearch.searchUsergroups",
                "welroren.secsignid.rest.signatureportal.v1.SPSearch.searchExternalUsergroups",
                "welroren.secsignid.rest.signatureportal.v1.SPSearch.searchExternalUserEmailAddress",
                "welroren.secappserver.pki.SignaturePortalSecAppServer.startSignaturePortalWorkflow",
                "welroren.secappserver.pki.SignaturePortalSecAppServer.getSignaturePortalWorkflow"
        );
    }

    /**
     * Permitted when the inherited signature portal check passes or when only the add-on is
     * enabled; for example portal off and add-on on gives true, while both off gives false.
     */
    @Override
    protected boolean isPermitted(AppContext context) {
        return super.isPermitted(context) || context.getFeatures().isSignaturePortalAddonEnabled();
    }

    /**
     * Supplies additional Pin entries for this group: one pin when the add-on is enabled,
     * otherwise an immutable empty list.
     */
    @Override
    protected List<Pin> getExtraPins(AppContext context) {
        // Read on every call, so the result follows the current add-on flag rather than the state
        // at construction.
        if (context.getFeatures().isSignaturePortalAddonEnabled()) {
            // A new Pin is built on each call, so a caller changing the returned pin does not
            // affect later calls.
            Pin pin = new Pin();
            // The external account name matches the add-on that this branch checks.
            pin.setExtAccountName("SIGNATURE_PORTAL_ADDON");
            pin.setPassword("<SIGNATURE_PORTAL_ADDON_PASSWORD>");
            // Wraps a one-element array, so the returned list holds exactly this pin.
            return CollectionUtils.toList(new Pin[]{pin});
        }
        // Collections.emptyList is shared and immutable, so callers must not try to add pins to
        // it.
        return Collections.emptyList();
    }
}
