/*
 * Grants reading portfolio verification results and document verification details and is permitted
 * when the signature portal feature is on.
 */
package welroren.secsignersigg;

public class SignatureVerificationGroup extends PermissionGroup {
    public SignatureVerificationGroup() {
        // Both endpoints are also in SignaturePortalGroup, which endpoint lookup matches first.
        super(BuiltInUserGroup.SIGNATURE_VERIFICATION_GROUP_PORTAL_API, "70099002", "70099003",
                "welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioVerificationResults",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.getWorkflowPortfolioDocumentVerificationDetails");
    }
}
