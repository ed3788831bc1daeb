/*
 * Administers seal configurations: list, details, update, create and delete. It extends
 * SigningGroup directly, so it is outside PermissionGroup.findGroupByEndpoint and does not inherit
 * PermissionGroup's portal feature check.
 */
package welroren.secsignersigg;

public class SealConfigAdminGroup extends SigningGroup {
    public SealConfigAdminGroup() {
        super(BuiltInUserGroup.SIGNATURE_GROUP_SEAL_CONFIG_ADMIN, "69000109", "69000110",
                "welroren.secsignid.rest.v1.SealConfig.getSealConfigList",
                "welroren.secsignid.rest.v1.SealConfig.getSealConfigDetails",
                "welroren.secsignid.rest.v1.SealConfig.updateSealConfig",
                "welroren.secsignid.rest.v1.SealConfig.createSealConfig",
                "welroren.secsignid.rest.v1.SealConfig.deleteSealConfig"
        );
    }
}
