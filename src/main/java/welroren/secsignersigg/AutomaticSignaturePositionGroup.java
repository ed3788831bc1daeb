/*
 * Grants management of automatic signature positions (create, read details, list, update, delete)
 * plus reading the workflow configuration.
 */
package welroren.secsignersigg;

public class AutomaticSignaturePositionGroup extends PermissionGroup {
    public AutomaticSignaturePositionGroup() {
        super(BuiltInUserGroup.SIGNATURE_GROUP_AUTOMATIC_SIGNATURE_POSITION, "80003201", "80003202",
                "welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.createSignaturePortalAutoSigPos",
                "welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.getSignaturePortalAutoSigPosDetails",
                "welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.getSignaturePortalAutoSigPosList",
                "welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.updateSignaturePortalAutoSigPos",
                "welroren.secsignid.rest.signatureportal.v1.SPAutoSigPos.deleteSignaturePortalAutoSigPos",
                "welroren.secsignid.rest.signatureportal.v1.SPWorkflowConfig.getSignaturePortalWorkflowConfiguration"
        );
    }

    /**
     * Replaces the PermissionGroup check instead of extending it. This group depends only on the
     * automatic-signature-position feature and is permitted even when the signature portal feature
     * is off, for example portal off and auto positions on gives true.
     */
    @Override
    protected boolean isPermitted(AppContext context) {
        return context.getFeatures().isAutomaticSignaturePositionEnabled();
    }
}
