/*
 * Builds this server's SAML service-provider metadata for one identity provider as a fixed XML
 * text with the provider's and organisation's values inserted, then parses that text before
 * keeping it. The only way in is the static build method; the instance just holds the finished
 * string, which toXml hands out unchanged.
 */
package welroren.secsignersigg;

import java.text.ParseException;

import welroren.mobile.bo.SamlIdentityProv;

/**
 * The SAML metadata of this server as service provider towards one identity provider: its
 * entity id (the issuer of its requests), the assertion consumer (HTTP-POST) and logout
 * addresses, and the organisation's name and address.
 */
public class SpMetadataBuilder {

   private final String xml;

   /**
    * Private, so every instance comes from build and holds text that has already passed the parse.
    */
   private SpMetadataBuilder(String xml) {
      this.xml = xml;
   }

   /** The metadata, checked to be well-formed XML. */
   public static SpMetadataBuilder build(String baseUrl, SamlIdentityProv identityProvider, String organisationUrl,
         String organisationName) throws SamlRequestException, ParseException {
      // The provider's issuer becomes the entityID, so a null or empty issuer stops the build
      // before any XML is assembled.
      if (identityProvider.getIssuer() == null || identityProvider.getIssuer().isEmpty()) {
         throw new SamlRequestException("The SAML identity provider " + identityProvider.getName() + " has no issuer (entity id)");
      }
      // The assertion consumer Location is whatever buildExpectedIssuer returns for the provider's
      // organisation id and name.
      String acs = IdentityProviderLookup.buildExpectedIssuer(identityProvider.getOrgId(), identityProvider.getName());
      String logout = StringUtils.appendPath(baseUrl, "SamlIdentityBrokerLogout/" + identityProvider.getName());
      // Each inserted value passes through BaseBrokerRequestHandler.escape.
      // AuthnRequestsSigned="false" and WantAssertionsSigned="true" are fixed here and do not
      // depend on the provider.
      String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + BaseBrokerRequestHandler.escape(identityProvider.getIssuer()) + "\">\n"
            + "  <md:SPSSODescriptor AuthnRequestsSigned=\"false\" WantAssertionsSigned=\"true\""
            + " protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">\n"
            + "    <md:SingleLogoutService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"" + BaseBrokerRequestHandler.escape(logout) + "\"/>\n"
            + "    <md:NameIDFormat>urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified</md:NameIDFormat>\n"
            + "    <md:AssertionConsumerService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" Location=\""
            + BaseBrokerRequestHandler.escape(acs) + "\" index=\"0\" isDefault=\"true\"/>\n"
            + "  </md:SPSSODescriptor>\n"
            + "  <md:Organization>\n"
            + "    <md:OrganizationName xml:lang=\"en\">" + BaseBrokerRequestHandler.escape(organisationName) + "</md:OrganizationName>\n"
            + "    <md:OrganizationDisplayName xml:lang=\"en\">" + BaseBrokerRequestHandler.escape(organisationName) + "</md:OrganizationDisplayName>\n"
            + "    <md:OrganizationURL xml:lang=\"en\">" + BaseBrokerRequestHandler.escape(organisationUrl) + "</md:OrganizationURL>\n"
            + "  </md:Organization>\n"
            + "</md:EntityDescriptor>\n";
      // The parse result is discarded; text that fails to parse raises an exception here, so build
      // never returns it.
      XmlParser.parse(xml, null, null, false);
      return new SpMetadataBuilder(xml);
   }

   public String toXml() {
      return xml;
   }
}
