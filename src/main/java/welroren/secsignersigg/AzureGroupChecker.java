/*
 * Calls Microsoft Graph over HTTP with an app token from the OAuth2 client-credentials grant at
 * the tenant's token endpoint. Every Graph call goes through get, which builds the URL from the
 * graph base setting and adds the bearer header. token fetches the token on first use and keeps it
 * in a field for later calls. findGroup turns a display name into a group id, isMember scans the
 * user's transitive memberships for that id, and loadProfile copies Graph user fields into an
 * IdProfile.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.util.List;
import java.util.Map;

import welroren.user.bo.IdProfile;

/**
 * Reads a user's groups and profile from Azure AD (Microsoft Graph) with the client's own token
 * (client credentials). The endpoints come from the settings azure.login.url and azure.graph.url.
 */
public class AzureGroupChecker {

   private final String tenantId;
   private final SystemSettings settings;
   private final String clientId;
   private final String clientSecret;
   /**
    * Null until the first Graph call; afterwards every call on this object reuses it.
    */
   private String token;

   public AzureGroupChecker(String tenantId, SystemSettings settings, String clientId, String clientSecret,
         OidcTokenResponse userTokens, boolean useJdkUrlConnection) {
      this.tenantId = tenantId;
      this.settings = settings;
      this.clientId = clientId;
      this.clientSecret = clientSecret;
   }

   private String graph() {
      return settings.get("azure.graph.url", "https://graph.microsoft.com/v1.0");
   }

   private String token() throws IOException {
      if (token == null) {
         String url = settings.get("azure.login.url", "https://login.microsoftonline.com") + "/" + tenantId + "/oauth2/v2.0/token";
         // Each form value is URL-encoded, so a secret containing & or = cannot split the form
         // into extra fields.
         String form = "grant_type=client_credentials&scope=" + StringHelper.urlEncode("https://graph.microsoft.com/.default")
               + "&client_id=" + StringHelper.urlEncode(clientId) + "&client_secret=" + StringHelper.urlEncode(clientSecret);
         token = String.valueOf(OidcLoginHelper.getJson(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
               .POST(HttpRequest.BodyPublishers.ofString(form))).get("access_token"));
      }
      return token;
   }

   private Map<String, Object> get(String path) throws IOException {
      return OidcLoginHelper.getJson(HttpRequest.newBuilder(URI.create(graph() + path)).header("Authorization", "Bearer " + token()));
   }

   /** The id of the group of that display name. */
   public String findGroup(String displayName) throws IOException {
      // Single quotes are doubled for the OData string literal, e.g. Bob's team becomes 'Bob''s
      // team'; the whole filter is then URL-encoded.
      List<?> groups = (List<?>) get("/groups?$filter=" + StringHelper.urlEncode("displayName eq '" + displayName.replace("'", "''") + "'"))
            .get("value");
      if (groups == null || groups.isEmpty()) {
         throw new IOException("No Azure group " + displayName);
      }
      // When several groups share the display name, only the first one returned is used.
      return String.valueOf(((Map<?, ?>) groups.get(0)).get("id"));
   }

   /** Whether the user (user principal name) is a (transitive) member of the group. */
   public boolean isMember(String user, String groupId) throws IOException {
      List<?> groups = (List<?>) get("/users/" + StringHelper.urlEncode(user) + "/transitiveMemberOf?$select=id").get("value");
      // A missing value list counts as not a member; ids are compared as strings.
      return groups != null && groups.stream().anyMatch(group -> groupId.equals(String.valueOf(((Map<?, ?>) group).get("id"))));
   }

   /** The user's profile from Azure. */
   public IdProfile loadProfile(String user) throws AzureGroupCheckException {
      try {
         Map<String, Object> azure = get("/users/" + StringHelper.urlEncode(user));
         IdProfile profile = new IdProfile();
         profile.setFirstName((String) azure.get("givenName"));
         profile.setLastName((String) azure.get("surname"));
         profile.setEmailAddress((String) azure.get("mail"));
         profile.setDepartment((String) azure.get("department"));
         profile.setCompanyName((String) azure.get("companyName"));
         profile.setMobilPhoneNr((String) azure.get("mobilePhone"));
         profile.setCity((String) azure.get("city"));
         profile.setCountry((String) azure.get("country"));
         profile.setZipCode((String) azure.get("postalCode"));
         profile.setState((String) azure.get("state"));
         profile.setAddress1((String) azure.get("streetAddress"));
         profile.setLanguage((String) azure.get("preferredLanguage"));
         profile.setUserPrincipalName((String) azure.get("userPrincipalName"));
         profile.setAdObjectGUID((String) azure.get("id"));
         return profile;
      } catch (IOException e) {
         // IO failures become error code 2, with the underlying message in the text.
         throw new AzureGroupCheckException("Cannot read the Azure profile of " + user + ": " + e.getMessage(), 2, e);
      }
   }
}
