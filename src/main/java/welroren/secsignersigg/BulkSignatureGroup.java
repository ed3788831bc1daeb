/*
 * Grants the single bulk signature endpoint and is permitted whenever the signature portal feature
 * is enabled.
 */
package welroren.secsignersigg;

public class BulkSignatureGroup extends PermissionGroup {
    public BulkSignatureGroup() {
        super(BuiltInUserGroup.SIGNATURE_GROUP_BULK_SIGNATURE, "50012735", "50012736",
                "welroren.secsignid.rest.signatureportal.v1.Bulk.Signature");
    }
}
