/*
 * Grants maintenance of portfolio archives: create, read, update the processed status and make
 * them available. It uses ArchiveGroup's portal-and-archive feature check.
 */
package welroren.secsignersigg;

public class ArchiveMaintainerGroup extends ArchiveGroup {
    public ArchiveMaintainerGroup() {
        // All four endpoints also appear in SignaturePortalGroup, which findGroupByEndpoint checks
        // first, so an endpoint lookup returns that group instead of this one.
        super(BuiltInUserGroup.SIGNATURE_GROUP_ARCHIVE_MAINTAINER, "50012612", "50012613",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.createPortfolioArchive",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.getPortfolioArchive",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.updatePortfolioArchiveProcessedStatus",
                "welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.makePortfolioArchiveAvailable");
    }
}
