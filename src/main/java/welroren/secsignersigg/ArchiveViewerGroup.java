/*
 * Archive group that grants only the archive viewing endpoint, enabled when both the portal and
 * archive features are on.
 */
package welroren.secsignersigg;

public class ArchiveViewerGroup extends ArchiveGroup {
    public ArchiveViewerGroup() {
        super(BuiltInUserGroup.SIGNATURE_GROUP_ARCHIVE_VIEWER, "50012614", "50012615",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.viewPortfolioArchive");
    }
}
