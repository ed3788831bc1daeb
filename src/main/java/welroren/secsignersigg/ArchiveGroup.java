/*
 * Base for the archive permission groups. Such a group is permitted only when both the signature
 * portal feature and the archive feature are switched on.
 */
package welroren.secsignersigg;

public abstract class ArchiveGroup extends PermissionGroup {
    ArchiveGroup(BuiltInUserGroup group, String titleKey, String descKey, String... endpoints) {
        super(group, titleKey, descKey, endpoints);
    }

    @Override
    protected boolean isPermitted(AppContext context) {
        return context.getFeatures().isSignaturePortalEnabled() && context.getFeatures().isArchiveEnabled();
    }
}
