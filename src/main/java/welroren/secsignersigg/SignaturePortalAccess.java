package welroren.secsignersigg;

/**
 * The Class SignaturePortalAccess.
 */
public class SignaturePortalAccess extends PortalAccessBase {

}
