/*
 * Base for feature-gated permission groups: each subclass passes its built-in group, caption keys
 * and endpoint names up to SigningGroup. findGroupByEndpoint maps an endpoint name back to one of
 * the known groups. By default a group is permitted when the signature portal feature is enabled.
 */
package welroren.secsignersigg;

import java.util.Arrays;
import java.util.Collection;

public abstract class PermissionGroup extends SigningGroup {

    /**
     * Builds fresh instances on every call; the list order decides which group wins when endpoint
     * lists overlap.
     */
    private static Collection<PermissionGroup> allGroups() {
        return Arrays.asList(new SignaturePortalGroup(), new SignatureVerificationGroup(), new PortalDownloadGroup(),
                new AutomaticSignaturePositionGroup(), new ArchiveMaintainerGroup(), new ArchiveUserGroup(),
                new ArchiveViewerGroup(), new BulkSignatureGroup());
    }

    /**
     * Returns the first group, in allGroups order, whose endpoints contain the name, or null when
     * none does. For example, getPortfolioVerificationResults resolves to SignaturePortalGroup
     * ahead of SignatureVerificationGroup and PortalDownloadGroup. SealConfigAdminGroup is not in
     * the list, so its endpoints give null.
     */
    public static PermissionGroup findGroupByEndpoint(String endpoint) {
        for (PermissionGroup g : allGroups()) {
            if (g.endpoints.contains(endpoint))
                return g;
        }

        return null;
    }

    PermissionGroup(BuiltInUserGroup group, String titleCaption, String descCaption, String... endpoints) {
        super(group, titleCaption, descCaption, endpoints);
    }

    @Override
    protected boolean isPermitted(AppContext context) {
        return context.getFeatures().isSignaturePortalEnabled();
    }
}
