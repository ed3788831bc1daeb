/*
 * Builds a SAML 2.0 AuthnRequest as a namespace-aware DOM element. The constructor fixes a random
 * ID, which getId returns before or after building. The with setters store optional values and
 * return the builder for chaining. buildXml reads those values at call time, so a setter called
 * later changes only later builds. Each buildXml call makes a new document with a fresh
 * IssueInstant but the same ID.
 */
package welroren.secsignersigg;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a SAML 2.0 AuthnRequest: a fresh ID, the IssueInstant, the Destination (the IdP's single
 * sign-on URL), the Issuer (this service provider's entity id), an optional audience restriction,
 * the ProviderName and the HTTP-POST binding for the response.
 */
public class SamlRequestBuilder {

   static final String PROTOCOL_NS = "urn:oasis:names:tc:SAML:2.0:protocol";
   static final String ASSERTION_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

   private final String providerName;
   private final String id;
   private String destination;
   private String issuer;
   private String audience;

   public SamlRequestBuilder(String providerName) {
      this.providerName = providerName;
      // The ID is an underscore followed by the hex of 20 random bytes; the underscore keeps it
      // from starting with a digit, which an XML ID may not do.
      byte[] random = new byte[20];
      new SecureRandom().nextBytes(random);
      this.id = "_" + Hex.encode(random);
   }

   public SamlRequestBuilder withDestination(String destination) {
      this.destination = destination;
      return this;
   }

   public SamlRequestBuilder withIssuer(String issuer) {
      this.issuer = issuer;
      return this;
   }

   public SamlRequestBuilder withAudience(String audience) {
      this.audience = audience;
      return this;
   }

   /** The relay state travels beside the request (a parameter of the redirect), not in its XML. */
   public SamlRequestBuilder withRelayState(String relayState) {
      return this;
   }

   /** The request's ID, which the IdP's Response carries as InResponseTo. */
   public String getId() {
      return id;
   }

   public String getIssuer() {
      return issuer;
   }

   public XmlNode buildXml() {
      Document document;
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         factory.setNamespaceAware(true);
         document = factory.newDocumentBuilder().newDocument();
      } catch (ParserConfigurationException e) {
         // Rethrown unchecked so that buildXml declares no checked exception.
         throw new IllegalStateException(e);
      }
      // Attributes set below with setAttribute carry no namespace, which is how the protocol
      // schema defines ID, Version and the others.
      Element request = document.createElementNS(PROTOCOL_NS, "samlp:AuthnRequest");
      document.appendChild(request);
      request.setAttribute("ID", id);
      request.setAttribute("Version", "2.0");
      // Truncated to whole seconds, so Instant.toString prints the UTC form ending in Z with no
      // fraction.
      request.setAttribute("IssueInstant", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
      // Asks the IdP to send its Response back by HTTP-POST.
      request.setAttribute("ProtocolBinding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
      if (destination != null) {
         request.setAttribute("Destination", destination);
      }
      if (providerName != null) {
         request.setAttribute("ProviderName", providerName);
      }
      // Issuer is appended before Conditions because the request schema puts Issuer first among
      // the child elements.
      if (issuer != null) {
         Element issuerElement = document.createElementNS(ASSERTION_NS, "saml:Issuer");
         issuerElement.setTextContent(issuer);
         request.appendChild(issuerElement);
      }
      if (audience != null) {
         Element conditions = document.createElementNS(ASSERTION_NS, "saml:Conditions");
         Element restriction = document.createElementNS(ASSERTION_NS, "saml:AudienceRestriction");
         Element audienceElement = document.createElementNS(ASSERTION_NS, "saml:Audience");
         audienceElement.setTextContent(audience);
         restriction.appendChild(audienceElement);
         conditions.appendChild(restriction);
         request.appendChild(conditions);
      }
      // Only the root element is returned; its owner document holds just this tree.
      return new XmlNode(request);
   }
}
