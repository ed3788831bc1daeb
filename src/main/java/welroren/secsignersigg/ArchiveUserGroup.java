/*
 * Archive group limited to creating portfolio archives, under ArchiveGroup's portal-and-archive
 * feature check.
 */
package welroren.secsignersigg;

public class ArchiveUserGroup extends ArchiveGroup {
    public ArchiveUserGroup() {
        super(BuiltInUserGroup.SIGNATURE_GROUP_ARCHIVE_USER, "50012610", "50012611",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.createPortfolioArchive");
    }
}
