/*
 * completeSamlAction uses two sessions taken from request parameters, the waiting SAML session and
 * the signed-in server session. For SLO it closes both and redirects. For SSO it checks the user's
 * group membership with isPermitted, collects the user's fields with loadAttributes, and builds
 * and signs the Response with buildResponse and the key from loadCredential. It then sends a page
 * that posts the Response to the service provider. handleSamlAction gates all of this on the
 * licence.
 */
package welroren.secsignersigg;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

import welroren.mobile.bo.SecSignID;

/**
 * Completes the logins of service providers through this server as SAML identity provider: SSO
 * answers the waiting request (session cookie secsign-saml-session-id) of the signed-in user
 * (cookie secsign-server-session-id), when the user is in one of the service provider's user
 * groups, with a Response whose Assertion names the user, carries the service provider's
 * response attributes and is signed with the identity provider's key (settings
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
      // No keystore setting means no signing key, and SSO then answers with an error instead of a
      // Response.
      String file = AppContext.getInstance().getSetting("saml.idp.keystore");
      if (file == null) {
         return null;
      }
      // String.valueOf turns a missing password setting into the four letters "null", not an empty
      // password.
      char[] password = String.valueOf(AppContext.getInstance().getSetting("saml.idp.keystore.password")).toCharArray();
      try (InputStream in = new FileInputStream(file)) {
         KeyStore store = KeyStore.getInstance("PKCS12");
         store.load(in, password);
         // Only the first alias is used. An empty store makes nextElement throw, which the catch
         // below turns into null.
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
      completeSamlAction(sso);
   }

   /** SSO or SLO behind the licence check. */
   final void completeSamlAction(boolean sso) {
      // Both lookups pass false to findSession, and either session may be null.
      OnboardingSession found = findSession(getParam("secsign-saml-session-id"), false);
      // the signed-in session (its cookie is set by the login page or a broker login)
      OnboardingSession current = findSession(getParam(OnboardingSession.SERVER_COOKIE), false);
      // SLO with neither session falls through to the checks below. found is then null, so the
      // caller gets "There is no SAML login to complete."
      if (!sso && (found != null || current != null)) {
         for (OnboardingSession ended : new OnboardingSession[] { found, current }) {
            if (ended != null) {
               ended.close();
            }
         }
         // The second cookie is the server cookie with an empty value and a lifetime of 0, which
         // ResultItem writes as Max-Age=0 so the browser drops it.
         redirect(LogoutDefaults.getLogoutTarget(), 303, CollectionUtils.toList(OnboardingSession.createRemovalCookie(),
               new ResultItem(OnboardingSession.SERVER_COOKIE, "", 0)));
         return;
      }
      // The SAML session must carry a stored login request; any other session type, or none, ends
      // here.
      if (!(found instanceof SamlSession) || ((SamlSession) found).getLoginRequest() == null) {
         sendError("There is no SAML login to complete.", null, null);
         return;
      }
      SamlSession samlSession = (SamlSession) found;
      PrivateKeyCredential credential = loadCredential();
      // The key is loaded before this check so that a missing key is reported even when the user
      // is also not signed in.
      if (current == null || current.getSecSignId() == null || credential == null) {
         sendError(credential == null ? "The SAML identity provider has no signing key." : "Please sign in first.", null, null);
         return;
      }
      SamlLoginRequest request = samlSession.getLoginRequest();
      try (Connection connection = openConnection(AppContext.getInstance())) {
         SecSignID user = current.getSecSignId();
         // The check uses the user's userId, while the attributes below are loaded by the
         // SecSignID's own id.
         if (!isPermitted(request.getServiceProvider().getId(), user.getUserId(), connection)) {
            sendError(user.getName() + " may not sign in to " + request.getServiceProvider().getName() + ".", null, null);
            return;
         }
         String response = buildResponse(request, user.getName(), loadAttributes(request.getServiceProvider().getId(), user.getId(),
               connection), credential);
         String relayState = request.getRelayState();
         // The page submits itself on load to the ACS URL, following the HTTP-POST binding. The
         // Response is Base64 of its UTF-8 bytes, and RelayState is included only when the request
         // had one. The noscript button lets a browser without scripts submit by hand.
         sendPage(new StringBuilder("<!DOCTYPE html><html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"")
               .append(escape(request.getAcsUrl())).append("\"><input type=\"hidden\" name=\"SAMLResponse\" value=\"")
               .append(Base64Codec.encode(response.getBytes(java.nio.charset.StandardCharsets.UTF_8))).append("\"/>")
               .append(relayState == null ? "" : "<input type=\"hidden\" name=\"RelayState\" value=\"" + escape(relayState) + "\"/>")
               .append("<noscript><button>Continue</button></noscript></form></body></html>"));
         // The SAML session is closed only after the page is sent; any exception before this point
         // leaves it open.
         samlSession.close();
      } catch (Exception e) {
         Logger.error(e, "Cannot answer the SAML request");
         sendError("The SAML response cannot be made: " + e.getMessage(), e, null);
      }
   }

   /** Whether the user may sign in to the service provider: it names no user groups (SamlSPUserGroup), or the user is in one. */
   static boolean isPermitted(Long serviceProviderId, Long userIdId, Connection connection) throws SQLException {
      // The LEFT JOIN keeps every user group linked to the service provider. COUNT(*) counts those
      // groups, and COUNT(m.UserIdId) counts only the groups the user belongs to.
      try (PreparedStatement st = connection.prepareStatement("SELECT COUNT(*), COUNT(m.UserIdId) FROM SamlSPUserGroup g"
            + " LEFT JOIN UserGroupMember m ON m.UserGroupId = g.userGroupId AND m.UserIdId = ? WHERE g.samlServiceProvId = ?")) {
         st.setObject(1, userIdId);
         st.setObject(2, serviceProviderId);
         try (ResultSet rs = st.executeQuery()) {
            rs.next();
            // For example, (0, 0) means no groups are linked, so the user is permitted. (2, 1)
            // means the user is in one of two groups, so permitted. (2, 0) means denied.
            return rs.getLong(1) == 0 || rs.getLong(2) > 0;
         }
      }
   }

   /**
    * The attributes the service provider receives (its SamlRespAttrib rows through SamlAttrSrvProv):
    * each the user's field of the row's name (the user name or an IdProfile column, e.g.
    * emailAddress) under the row's attributeName (else its name).
    */
   static Map<String, String> loadAttributes(Long serviceProviderId, Long secSignIdId, Connection connection) throws SQLException {
      Map<String, String> attributes = new LinkedHashMap<>();
      // The first statement lists the attribute rows linked to the service provider. The second
      // fetches the user's name and all IdProfile columns, and the LEFT JOIN still yields a row
      // when no profile exists.
      try (PreparedStatement st = connection.prepareStatement("SELECT r.name, r.attributeName FROM SamlRespAttrib r JOIN SamlAttrSrvProv l"
            + " ON l.samlRespAttribId = r.SamlRespAttribId WHERE l.samlServiceProvId = ?");
            PreparedStatement profile = connection.prepareStatement("SELECT s.UserName, p.* FROM SecSignID s"
                  + " LEFT JOIN IdProfile p ON p.secSignIdId = s.SecSignIDId WHERE s.SecSignIDId = ?")) {
         st.setObject(1, serviceProviderId);
         profile.setObject(1, secSignIdId);
         try (ResultSet rs = st.executeQuery(); ResultSet user = profile.executeQuery()) {
            // The profile row is read only once. For an unknown SecSignID id, found is false and
            // every attribute value is null.
            boolean found = user.next();
            while (rs.next()) {
               // Each row's name is used as a column label of the profile result, so a name
               // matching no column makes getString throw SQLException. Two rows with the same key
               // keep the later value but the first position.
               attributes.put(rs.getString(2) != null ? rs.getString(2) : rs.getString(1), found ? user.getString(rs.getString(1)) : null);
            }
         }
      }
      return attributes;
   }

   /** The Response to the request for the user with the attributes, its Assertion signed (RSA-SHA256, exclusive c14n). */
   static String buildResponse(SamlLoginRequest request, String userName, Map<String, String> attributes,
         PrivateKeyCredential credential) throws Exception {
      StringBuilder statement = new StringBuilder();
      for (Map.Entry<String, String> attribute : attributes.entrySet()) {
         // An attribute with a null value is written as an empty Attribute element with no
         // AttributeValue.
         statement.append("<saml:Attribute Name=\"").append(escape(attribute.getKey())).append("\">")
               .append(attribute.getValue() == null ? "" : "<saml:AttributeValue>" + escape(attribute.getValue()) + "</saml:AttributeValue>")
               .append("</saml:Attribute>");
      }
      // Both times are truncated to whole seconds, and later is five minutes after its own
      // Instant.now() call. These values bound the SubjectConfirmationData and the Conditions.
      String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
      String later = Instant.now().plusSeconds(300).truncatedTo(ChronoUnit.SECONDS).toString();
      String issuer = escape(SamlMetadataBuilder.getEntityId(request.getOrgId()));
      String acs = escape(request.getAcsUrl());
      String inResponseTo = escape(request.getRequestId());
      // The "_" prefix keeps the ID a valid XML ID, since a UUID may begin with a digit.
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
            + "</saml:AuthnStatement>" + (attributes.isEmpty() ? "" : "<saml:AttributeStatement>" + statement + "</saml:AttributeStatement>")
            + "</saml:Assertion></samlp:Response>";
      // The text is parsed back into a DOM because the signature API signs elements, not strings.
      XmlElement response = XmlParser.parse(xml, null, null, false);
      Element assertion = response.getChild("Assertion").getElement();
      XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
      // The reference points at the Assertion's ID. The enveloped transform leaves the signature
      // out of its own digest, and exclusive canonicalisation keeps the digest independent of
      // namespaces declared outside the Assertion.
      var reference = factory.newReference("#" + assertionId, factory.newDigestMethod(DigestMethod.SHA256, null),
            List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                  factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
      var signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
            (C14NMethodParameterSpec) null), factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(reference));
      KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
      // Passing the Subject as the next sibling places the Signature inside the Assertion right
      // after its Issuer.
      DOMSignContext context = new DOMSignContext(credential.getPrivateKey(), assertion,
            response.getChild("Assertion").getChild("Subject").getElement());
      // The signature elements are written with the ds prefix.
      context.setDefaultNamespacePrefix("ds");
      factory.newXMLSignature(signedInfo, keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(credential.getCertificate())))))
            .sign(context);
      // The DOM is serialised only after signing, so any later change to the Assertion would break
      // its digest.
      return response.toString();
   }
}
