/*
 * Holds a decoded AuthnRequest. storeRequest is the only method that fills requestId,
 * serviceProvider, acsUrl and orgId, and it must run before those getters. relayState is set
 * separately by the caller.
 */
package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Base64;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import welroren.mobile.bo.SamlServiceProv;

/**
 * A service provider's AuthnRequest to this server as SAML identity provider: its ID, the service
 * provider (known by its issuer in the organisation) and where the response goes.
 */
public class SamlLoginRequest {

   private final AppContext appContext;
   private String relayState;
   private String requestId;
   private SamlServiceProv serviceProvider;
   private String acsUrl;
   private Long orgId;

   public SamlLoginRequest(AppContext appContext) {
      this.appContext = appContext;
   }

   public void setRelayState(String relayState) {
      this.relayState = relayState;
   }

   public String getRelayState() {
      return relayState;
   }

   public String getRequestId() {
      return requestId;
   }

   public SamlServiceProv getServiceProvider() {
      return serviceProvider;
   }

   /** Where the response goes: the request's assertion consumer URL if it is the provider's, else the provider's. */
   public String getAcsUrl() {
      return acsUrl;
   }

   public Long getOrgId() {
      return orgId;
   }

   /** Reads the request (HTTP-Redirect: deflated, or HTTP-POST: plain, Base64) and finds its service provider. */
   public void storeRequest(String samlRequest, String baseUrl, Long orgId, Connection conn) throws SamlRequestException {
      if (samlRequest == null) {
         throw new SamlRequestException("The SAML request is missing");
      }
      // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet that
      // a posted form value may carry.
      byte[] raw = Base64.getMimeDecoder().decode(samlRequest);
      byte[] xml;
      // Inflater(true) reads raw deflate data with no zlib header, which is how the HTTP-Redirect
      // binding compresses. For an uncompressed HTTP-POST request, inflating fails with an
      // IOException and the decoded bytes are used as they are.
      try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(raw), new Inflater(true))) {
         xml = in.readAllBytes();
      } catch (IOException e) {
         xml = raw;
      }
      try {
         XmlElement request = XmlParser.parseBytes(xml);
         // An element named AuthnRequest with both an ID attribute and an Issuer child is required
         // before any field is set.
         if (!"AuthnRequest".equals(request.getLocalName()) || request.getAttribute("ID") == null || !request.hasChild("Issuer")) {
            throw new SamlRequestException("Not a SAML AuthnRequest with ID and Issuer");
         }
         // requestId is assigned before the provider lookup, so a call that then fails leaves it
         // changed.
         requestId = request.getAttribute("ID").getValue(true);
         String issuer = request.getChild("Issuer").getText().trim();
         SamlServiceProv example = new SamlServiceProv();
         example.setIssuer(issuer);
         // The service provider is found by its issuer among the organisation's SAML IdP configs,
         // and the first match is used.
         List<SamlServiceProv> providers = new IdpConfigRepository().findConfigsLike(orgId, OrgInheritConfigName.SAML_IDP_CONFIG,
               example, conn);
         if (providers.isEmpty()) {
            throw new SamlRequestException("Unknown SAML service provider " + issuer + " (org " + orgId + ", server " + baseUrl + ")");
         }
         serviceProvider = providers.get(0);
         String requested = request.getAttribute("AssertionConsumerServiceURL") == null ? null
               : request.getAttribute("AssertionConsumerServiceURL").getValue(true);
         // A requested URL is used only when it equals the registered one. A differing or missing
         // URL falls back to the provider's acsUrl, so a request asking for another address still
         // gets the registered one.
         acsUrl = requested != null && requested.equals(serviceProvider.getAcsUrl()) ? requested : serviceProvider.getAcsUrl();
         this.orgId = orgId;
      } catch (ParseException | SQLException | DatabaseException | ConflictException e) {
         // Parse, database and lookup failures are all wrapped into SamlRequestException with the
         // cause kept.
         throw new SamlRequestException("Cannot read the SAML request: " + e.getMessage(), e);
      }
   }
}
