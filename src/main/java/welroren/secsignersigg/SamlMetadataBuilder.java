package welroren.secsignersigg;

import java.security.cert.CertificateEncodingException;
import java.sql.Connection;
import java.util.Base64;

/**
 * This server's SAML metadata as identity provider for an organisation's service providers: its
 * entity id, the single sign-on and logout addresses and (when one is set up) its signing
 * certificate.
 */
public final class SamlMetadataBuilder {

   private SamlMetadataBuilder() {
   }

   /** The entity id of this server as identity provider for the organisation. */
   public static String getEntityId(long orgId) {
      return StringUtils.appendPath(LoginTextSetter.getBaseUrl(orgId), "SAML_MetaData/" + orgId);
   }

   public static String buildMetadata(long orgId, Long serverOrgId, Connection connection) throws CertificateEncodingException {
      String base = LoginTextSetter.getBaseUrl(orgId);
      PrivateKeyCredential credential = SamlBaseHandler.loadCredential();
      String key = credential == null ? "" : "    <md:KeyDescriptor use=\"signing\"><ds:KeyInfo><ds:X509Data><ds:X509Certificate>"
            + Base64.getEncoder().encodeToString(credential.getCertificate().getEncoded())
            + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>\n";
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\""
            + " entityID=\"" + getEntityId(orgId) + "\">\n"
            + "  <md:IDPSSODescriptor WantAuthnRequestsSigned=\"false\" protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">\n"
            + key
            + "    <md:SingleLogoutService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\""
            + StringUtils.appendPath(base, "SamlSlo") + "\"/>\n"
            + "    <md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\""
            + StringUtils.appendPath(base, "SSO") + "?org=" + orgId + "\"/>\n"
            + "  </md:IDPSSODescriptor>\n"
            + "</md:EntityDescriptor>\n";
   }
}
