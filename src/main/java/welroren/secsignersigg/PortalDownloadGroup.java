/*
 * Grants portfolio inspection and download: details, verification results, the workflow portfolio,
 * its protocol and the verification report. It is permitted when the signature portal feature is
 * on.
 */
package welroren.secsignersigg;

public class PortalDownloadGroup extends PermissionGroup {
    public PortalDownloadGroup() {
        // Details and verification results are also listed by SignaturePortalGroup, so endpoint
        // lookup resolves only the three download endpoints to this group.
        super(BuiltInUserGroup.PORTAL_DOWNLOAD_GROUP_PORTAL_API, "70099004", "70099005",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioDetails",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioVerificationResults",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.downloadWorkflowPortfolio",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.downloadWorkflowPortfolioProtocol",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.downloadSignatureVerificationReport"
        );
    }
}
