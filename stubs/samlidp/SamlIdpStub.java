/*
 * Runs a SAML 2.0 IdP on loopback with the key and certificate from a PKCS12 file: /sso checks
 * Basic credentials, inflates the redirect-bound AuthnRequest and answers with an auto-posting
 * form whose Response carries an Assertion signed in place before its Subject, and /metadata
 * publishes the signing certificate.
 */
package samlidp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for an external SAML 2.0 identity provider (the IdP the identity broker sends users
 * to). On a loopback port it serves:
 * <ul>
 * <li>GET /sso?SAMLRequest=..&amp;RelayState=.. (HTTP-Redirect binding): inflates the AuthnRequest,
 * signs in the user by HTTP Basic against its accounts (401 otherwise), and answers the HTTP-POST
 * binding: an auto-submitting form that posts a Response (InResponseTo the request's ID,
 * Destination the service provider's assertion consumer URL, NameID the user, the user's
 * attributes mail and groups (from the account), an AuthnStatement) whose Assertion is signed (RSA-SHA256, exclusive c14n, X509Data)
 * with the key in idp.p12;</li>
 * <li>GET /metadata: its EntityDescriptor with the signing certificate and the SSO/logout URLs;</li>
 * <li>GET /logout: ends the IdP session (a plain page).</li>
 * </ul>
 * Run: java stubs/samlidp/SamlIdpStub.java [port] [assertion consumer URL] [user:password[:group,group] ...]
 */
public class SamlIdpStub {

   private static final String PROTOCOL_NS = "urn:oasis:names:tc:SAML:2.0:protocol";
   private static final String ASSERTION_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

   private final HttpServer server;
   private final String acsUrl;
   private final Map<String, String[]> accounts = new HashMap<>();
   private final PrivateKey key;
   private final X509Certificate certificate;
   /** Seconds by which the Conditions' validity of the responses is moved (to try expired or not yet valid assertions). */
   public volatile long conditionsShift;

   /** Starts the IdP on 127.0.0.1 (port 0: any free port); accounts are "user:password[:group,group]". */
   public SamlIdpStub(int port, String acsUrl, String... accounts) throws Exception {
      this.acsUrl = acsUrl;
      for (String account : accounts) {
         String[] parts = account.split(":", 3);
         this.accounts.put(parts[0], parts);
      }
      KeyStore store = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(System.getProperty("samlidp.keystore", "stubs/samlidp/idp.p12"))) {
         store.load(in, "changeit".toCharArray());
      }
      key = (PrivateKey) store.getKey("idp", "changeit".toCharArray());
      certificate = (X509Certificate) store.getCertificate("idp");
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/sso", exchange -> handle(exchange, this::sso));
      server.createContext("/metadata", exchange -> handle(exchange, this::metadata));
      // /logout reads no LogoutRequest and sends no LogoutResponse back to the service provider,
      // unlike SAML single logout; it only returns a page.
      server.createContext("/logout", exchange -> handle(exchange, e -> answer(e, 200, "text/html", "<html><body>Signed out</body></html>")));
      server.start();
   }

   public static void main(String[] args) throws Exception {
      SamlIdpStub idp = new SamlIdpStub(args.length > 0 ? Integer.parseInt(args[0]) : 0,
            args.length > 1 ? args[1] : "http://127.0.0.1:8080/SamlIdentityBrokerLogin/idp",
            args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new String[] { "alice:secret" });
      System.out.println("SAML IdP stand-in at " + idp.getUrl());
   }

   public String getUrl() {
      return "http://127.0.0.1:" + server.getAddress().getPort();
   }

   public X509Certificate getCertificate() {
      return certificate;
   }

   public void stop() {
      server.stop(0);
   }

   private interface Handler {
      void run(HttpExchange exchange) throws Exception;
   }

   private static void handle(HttpExchange exchange, Handler handler) throws IOException {
      try {
         handler.run(exchange);
      } catch (Exception e) {
         answer(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
      } finally {
         exchange.close();
      }
   }

   private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
      exchange.sendResponseHeaders(status, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }

   private static Map<String, String> query(HttpExchange exchange) {
      Map<String, String> params = new HashMap<>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
         int eq = pair.indexOf('=');
         params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
               URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
      return params;
   }

   private void sso(HttpExchange exchange) throws Exception {
      String user = authenticate(exchange);
      if (user == null) {
         exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SAML IdP\"");
         answer(exchange, 401, "text/plain", "Sign in");
         return;
      }
      Map<String, String> params = query(exchange);
      // Only SAMLRequest and RelayState are read; Signature and SigAlg are ignored, so a signed
      // request is handled like an unsigned one, where a real IdP would verify it.
      byte[] deflated = Base64.getDecoder().decode(params.get("SAMLRequest"));
      ByteArrayOutputStream xml = new ByteArrayOutputStream();
      try (InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(deflated), new Inflater(true))) {
         in.transferTo(xml);
      }
      Element request = parse(xml.toString(StandardCharsets.UTF_8));
      // Apart from the element name, nothing in the request is validated: Destination,
      // IssueInstant and Version are not checked.
      if (!"AuthnRequest".equals(request.getLocalName())) {
         throw new IllegalArgumentException("not an AuthnRequest");
      }
      // The request's AssertionConsumerServiceURL is used as given, without the check against
      // registered service provider metadata that real IdPs make; the Issuer, when present,
      // becomes the Audience.
      String acs = request.hasAttribute("AssertionConsumerServiceURL") ? request.getAttribute("AssertionConsumerServiceURL") : acsUrl;
      String spEntityId = text(request, "Issuer");
      String response = Base64.getEncoder().encodeToString(
            buildResponse(request.getAttribute("ID"), acs, spEntityId, user).getBytes(StandardCharsets.UTF_8));
      String relayState = params.get("RelayState");
      answer(exchange, 200, "text/html", "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
            + escape(acs) + "\"><input type=\"hidden\" name=\"SAMLResponse\" value=\"" + response + "\"/>"
            + (relayState != null ? "<input type=\"hidden\" name=\"RelayState\" value=\"" + escape(relayState) + "\"/>" : "")
            + "<noscript><button>Continue</button></noscript></form></body></html>");
   }

   private String authenticate(HttpExchange exchange) {
      String header = exchange.getRequestHeaders().getFirst("Authorization");
      if (header == null || !header.startsWith("Basic ")) {
         return null;
      }
      String pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
      int colon = pair.indexOf(':');
      String user = pair.substring(0, Math.max(colon, 0));
      return colon > 0 && accounts.containsKey(user) && pair.substring(colon + 1).equals(accounts.get(user)[1]) ? user : null;
   }

   /** A Response with one signed Assertion for the user, in answer to the request ID. */
   public String buildResponse(String inResponseTo, String destination, String audience, String user) throws Exception {
      Document doc = newDocument();
      Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
      Element response = doc.createElementNS(PROTOCOL_NS, "samlp:Response");
      doc.appendChild(response);
      response.setAttribute("ID", "_" + UUID.randomUUID());
      response.setAttribute("Version", "2.0");
      response.setAttribute("IssueInstant", now.toString());
      response.setAttribute("Destination", destination);
      if (inResponseTo != null) {
         response.setAttribute("InResponseTo", inResponseTo);
      }
      add(response, ASSERTION_NS, "saml:Issuer", getUrl() + "/metadata");
      Element status = add(response, PROTOCOL_NS, "samlp:Status", null);
      add(status, PROTOCOL_NS, "samlp:StatusCode", null).setAttribute("Value", "urn:oasis:names:tc:SAML:2.0:status:Success");
      Element assertion = add(response, ASSERTION_NS, "saml:Assertion", null);
      assertion.setAttribute("ID", "_" + UUID.randomUUID());
      assertion.setAttribute("Version", "2.0");
      assertion.setAttribute("IssueInstant", now.toString());
      add(assertion, ASSERTION_NS, "saml:Issuer", getUrl() + "/metadata");
      Element subject = add(assertion, ASSERTION_NS, "saml:Subject", null);
      add(subject, ASSERTION_NS, "saml:NameID", user);
      Element confirmation = add(subject, ASSERTION_NS, "saml:SubjectConfirmation", null);
      confirmation.setAttribute("Method", "urn:oasis:names:tc:SAML:2.0:cm:bearer");
      Element data = add(confirmation, ASSERTION_NS, "saml:SubjectConfirmationData", null);
      data.setAttribute("Recipient", destination);
      data.setAttribute("NotOnOrAfter", now.plusSeconds(300).toString());
      if (inResponseTo != null) {
         data.setAttribute("InResponseTo", inResponseTo);
      }
      Element conditions = add(assertion, ASSERTION_NS, "saml:Conditions", null);
      // Only Conditions move with conditionsShift: at -400, NotBefore is now-460 and NotOnOrAfter
      // now-100, while SubjectConfirmationData keeps NotOnOrAfter at now+300.
      conditions.setAttribute("NotBefore", now.plusSeconds(conditionsShift - 60).toString());
      conditions.setAttribute("NotOnOrAfter", now.plusSeconds(conditionsShift + 300).toString());
      if (audience != null) {
         add(add(conditions, ASSERTION_NS, "saml:AudienceRestriction", null), ASSERTION_NS, "saml:Audience", audience);
      }
      Element authn = add(assertion, ASSERTION_NS, "saml:AuthnStatement", null);
      authn.setAttribute("AuthnInstant", now.toString());
      add(add(authn, ASSERTION_NS, "saml:AuthnContext", null), ASSERTION_NS, "saml:AuthnContextClassRef",
            "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
      Element attributes = add(assertion, ASSERTION_NS, "saml:AttributeStatement", null);
      String[] account = accounts.get(user);
      Map<String, List<String>> values = Map.of("mail", List.of(user + "@example.com"),
            "groups", account != null && account.length > 2 ? List.of(account[2].split(",")) : List.of());
      for (Map.Entry<String, List<String>> attribute : values.entrySet()) {
         Element element = add(attributes, ASSERTION_NS, "saml:Attribute", null);
         element.setAttribute("Name", attribute.getKey());
         for (String value : attribute.getValue()) {
            add(element, ASSERTION_NS, "saml:AttributeValue", value);
         }
      }
      // re-read, so that the namespace declarations are attributes the canonicalization sees
      Element signed = parse(toXml(doc));
      Element signedAssertion = (Element) signed.getElementsByTagNameNS(ASSERTION_NS, "Assertion").item(0);
      signedAssertion.setIdAttribute("ID", true);
      sign(signedAssertion, signedAssertion.getElementsByTagNameNS(ASSERTION_NS, "Subject").item(0));
      return toXml(signed.getOwnerDocument());
   }

   /** Signs the element (enveloped) and puts the Signature before the given child. */
   private void sign(Element element, org.w3c.dom.Node before) throws Exception {
      XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
      var reference = factory.newReference("#" + element.getAttribute("ID"), factory.newDigestMethod(DigestMethod.SHA256, null),
            List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                  factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
      var signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
            (C14NMethodParameterSpec) null), factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(reference));
      KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
      var keyInfo = keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(certificate))));
      DOMSignContext context = new DOMSignContext(key, element, before);
      context.setDefaultNamespacePrefix("ds");
      factory.newXMLSignature(signedInfo, keyInfo).sign(context);
   }

   private void metadata(HttpExchange exchange) throws Exception {
      String cert = Base64.getEncoder().encodeToString(certificate.getEncoded());
      answer(exchange, 200, "application/samlmetadata+xml", "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\""
            + " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" entityID=\"" + getUrl() + "/metadata\">"
            + "<md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
            + "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo><ds:X509Data><ds:X509Certificate>" + cert
            + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
            + "<md:SingleLogoutService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"" + getUrl() + "/logout\"/>"
            + "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"" + getUrl() + "/sso\"/>"
            + "</md:IDPSSODescriptor></md:EntityDescriptor>");
   }

   private static Document newDocument() throws Exception {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().newDocument();
   }

   private static Element parse(String xml) throws Exception {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
   }

   private static String text(Element parent, String localName) {
      var nodes = parent.getElementsByTagNameNS(ASSERTION_NS, localName);
      return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
   }

   private static Element add(Element parent, String ns, String name, String text) {
      Element child = parent.getOwnerDocument().createElementNS(ns, name);
      if (text != null) {
         child.setTextContent(text);
      }
      parent.appendChild(child);
      return child;
   }

   private static String toXml(Document doc) throws Exception {
      StringWriter out = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
      return out.toString();
   }

   private static String escape(String text) {
      return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
   }
}
