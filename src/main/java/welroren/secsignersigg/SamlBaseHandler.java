package welroren.secsignersigg;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.UUID;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Element;

/**
 * Completes the logins of service providers through this server as SAML identity provider: SSO
 * answers the waiting request (session cookie secsign-saml-session-id) with a Response whose
 * Assertion names the signed-in user and is signed with the identity provider's key (settings
 * saml.idp.keystore, a PKCS#12 file, and saml.idp.keystore.password); SLO ends the login and the
 * user's session.
 */
public abstract class SamlBaseHandler extends BaseBrokerRequestHandler {

   protected SamlBaseHandler(ServerContext context, HttpRequestWrapper request, HttpResponseWrapper response, Long orgId,
         OnboardingSession currentSession) {
      super(context, request, response, orgId, currentSession);
   }

   /** The identity provider's signing key, or null when none is set up. */
   static PrivateKeyCredential loadCredential() {
      String file = AppContext.getInstance().getSetting("saml.idp.keystore");
      if (file == null) {
         return null;
      }
      char[] password = String.valueOf(AppContext.getInstance().getSetting("saml.idp.keystore.password")).toCharArray();
      try (InputStream in = new FileInputStream(file)) {
         KeyStore store = KeyStore.getInstance("PKCS12");
         store.load(in, password);
         String alias = store.aliases().nextElement();
         return new PrivateKeyCredential((PrivateKey) store.getKey(alias, password), (X509Certificate) store.getCertificate(alias));
      } catch (Exception e) {
         Logger.error(e, "Cannot read the SAML identity provider key " + file);
         return null;
      }
   }

   protected void handleSamlAction(boolean sso) {
      if (!AppContext.getInstance().getLicense().isSamlIdpEnabled()) {
         Logger.error("The ability to provide a SAML IdP is not enabled in the license file.");
         return;
      }
      OnboardingSession found = findSession(getParam("secsign-saml-session-id"), false);
      if (!(found instanceof SamlSession) || ((SamlSession) found).getLoginRequest() == null) {
         sendError("There is no SAML login to complete.", null, null);
         return;
      }
      SamlSession samlSession = (SamlSession) found;
      OnboardingSession current = getCurrentSession();
      if (!sso) {
         samlSession.close();
         if (current != null) {
            current.close();
         }
         redirect(LogoutDefaults.getLogoutTarget(), 303, CollectionUtils.toList(OnboardingSession.createRemovalCookie()));
         return;
      }
      PrivateKeyCredential credential = loadCredential();
      if (current == null || current.getSecSignId() == null || credential == null) {
         sendError(credential == null ? "The SAML identity provider has no signing key." : "Please sign in first.", null, null);
         return;
      }
      SamlLoginRequest request = samlSession.getLoginRequest();
      try {
         String response = buildResponse(request, current.getSecSignId().getName(), credential);
         String relayState = request.getRelayState();
         sendPage(new StringBuilder("<!DOCTYPE html><html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"")
               .append(escape(request.getAcsUrl())).append("\"><input type=\"hidden\" name=\"SAMLResponse\" value=\"")
               .append(Base64Codec.encode(response.getBytes(java.nio.charset.StandardCharsets.UTF_8))).append("\"/>")
               .append(relayState == null ? "" : "<input type=\"hidden\" name=\"RelayState\" value=\"" + escape(relayState) + "\"/>")
               .append("<noscript><button>Continue</button></noscript></form></body></html>"));
         samlSession.close();
      } catch (Exception e) {
         Logger.error(e, "Cannot answer the SAML request");
         sendError("The SAML response cannot be made: " + e.getMessage(), e, null);
      }
   }

   /** The Response to the request for the user, its Assertion signed (RSA-SHA256, exclusive c14n). */
   static String buildResponse(SamlLoginRequest request, String userName, PrivateKeyCredential credential) throws Exception {
      String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
      String later = Instant.now().plusSeconds(300).truncatedTo(ChronoUnit.SECONDS).toString();
      String issuer = escape(SamlMetadataBuilder.getEntityId(request.getOrgId()));
      String acs = escape(request.getAcsUrl());
      String inResponseTo = escape(request.getRequestId());
      String assertionId = "_" + UUID.randomUUID();
      String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
            + " ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\" IssueInstant=\"" + now + "\" Destination=\"" + acs
            + "\" InResponseTo=\"" + inResponseTo + "\"><saml:Issuer>" + issuer + "</saml:Issuer><samlp:Status>"
            + "<samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
            + "<saml:Assertion ID=\"" + assertionId + "\" Version=\"2.0\" IssueInstant=\"" + now + "\"><saml:Issuer>" + issuer
            + "</saml:Issuer><saml:Subject><saml:NameID>" + escape(userName) + "</saml:NameID>"
            + "<saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\"><saml:SubjectConfirmationData Recipient=\""
            + acs + "\" NotOnOrAfter=\"" + later + "\" InResponseTo=\"" + inResponseTo + "\"/></saml:SubjectConfirmation></saml:Subject>"
            + "<saml:Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + later + "\"><saml:AudienceRestriction><saml:Audience>"
            + escape(request.getServiceProvider().getIssuer()) + "</saml:Audience></saml:AudienceRestriction></saml:Conditions>"
            + "<saml:AuthnStatement AuthnInstant=\"" + now + "\"><saml:AuthnContext><saml:AuthnContextClassRef>"
            + "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport</saml:AuthnContextClassRef></saml:AuthnContext>"
            + "</saml:AuthnStatement></saml:Assertion></samlp:Response>";
      XmlElement response = XmlParser.parse(xml, null, null, false);
      Element assertion = response.getChild("Assertion").getElement();
      XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
      var reference = factory.newReference("#" + assertionId, factory.newDigestMethod(DigestMethod.SHA256, null),
            List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                  factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
      var signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
            (C14NMethodParameterSpec) null), factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(reference));
      KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
      DOMSignContext context = new DOMSignContext(credential.getPrivateKey(), assertion,
            response.getChild("Assertion").getChild("Subject").getElement());
      context.setDefaultNamespacePrefix("ds");
      factory.newXMLSignature(signedInfo, keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(credential.getCertificate())))))
            .sign(context);
      return response.toString();
   }
}
