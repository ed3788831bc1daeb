package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SAML requests this server has sent to identity providers and not yet seen answered, by
 * request ID; a Response's InResponseTo finds its request once, within ten minutes.
 */
public final class SamlHelper {

   private static final long MAX_AGE_MILLIS = 10 * 60 * 1000L;
   private static final Map<String, IdentityProviderLookup.PendingAuthRequest> PENDING = new ConcurrentHashMap<>();

   private SamlHelper() {
   }

   /** The RelayState that names the organisation and identity provider of a request. */
   public static String createRelayState(Long orgId, String idpName) {
      return Base64.getUrlEncoder().withoutPadding().encodeToString((orgId + ":" + idpName).getBytes(StandardCharsets.UTF_8));
   }

   public static void recordRequest(String requestId, String idpName, Long orgId, boolean testLogin) {
      long now = System.currentTimeMillis();
      PENDING.values().removeIf(request -> now - request.issueDate.getTime() > MAX_AGE_MILLIS);
      PENDING.put(requestId, new IdentityProviderLookup.PendingAuthRequest(requestId, idpName, orgId, testLogin));
   }

   /** The pending request of that ID, removed from the pending ones; null if unknown or expired. */
   public static IdentityProviderLookup.PendingAuthRequest findPendingRequest(String requestId) {
      IdentityProviderLookup.PendingAuthRequest request = requestId == null ? null : PENDING.remove(requestId);
      return request == null || System.currentTimeMillis() - request.issueDate.getTime() > MAX_AGE_MILLIS ? null : request;
   }
}
