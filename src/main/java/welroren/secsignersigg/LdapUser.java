package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * An LDAP directory of an organisation (a row of the table LdapUser) and the connection to it with
 * the service account: ldap:// over a plain socket, ldaps:// over TLS. Each call opens a
 * connection, binds, searches, unbinds and closes.
 */
public class LdapUser extends LoginSettingEntity {
   private static final long serialVersionUID = 1L;
   private static final String[] attributeNames = { "orgId", "name", "serverUrl", "bindDn",
         "bindPassword", "baseDn", "userAttribute", "active" };
   /** Search scope wholeSubtree and derefAliases neverDerefAliases of a SearchRequest. */
   public static final int SCOPE_SUBTREE = 2;
   private static final int NEVER_DEREF_ALIASES = 0;
   private static final int SIZE_LIMIT = 1000;
   private static final int TIME_LIMIT_SECONDS = 30;
   private static final int TIMEOUT_MILLIS = 30000;
   /** The attribute list that asks for no attributes. */
   private static final List<String> NO_ATTRIBUTES = List.of("1.1");

   private String serverUrl;
   private String bindDn;
   private String bindPassword;
   private String baseDn;
   /** The attribute that holds the user name, e.g. uid or sAMAccountName. */
   private String userAttribute;
   private transient int messageId;

   @Override
   public String[] defAttributes() {
      return attributeNames;
   }

   public String getServerUrl() {
      return serverUrl;
   }

   /** Whether the directory holds an entry whose user attribute is the user name. */
   public boolean containsUser(String username) throws DatabaseException {
      return !search(baseDn, SCOPE_SUBTREE, userFilter(username), NO_ATTRIBUTES).isEmpty();
   }

   /**
    * Whether the user is a member of the group (a groupOfNames whose cn is the group name).
    * userDn may be null: the user's entry is then looked up by the user name, and a user that is
    * not found gives a DatabaseException with the code 32 (noSuchObject).
    */
   public boolean isMemberOf(String username, String userDn, String groupName)
         throws DatabaseException {
      if (userDn == null) {
         List<LdapSearchResultEntry> users = search(baseDn, SCOPE_SUBTREE, userFilter(username),
               NO_ATTRIBUTES);
         if (users.isEmpty()) {
            throw new DatabaseException("User '" + username + "' not found at the LDAP server "
                  + serverUrl, 32, null);
         }
         userDn = users.get(0).getDn();
      }
      try {
         AndFilter filter = new AndFilter();
         filter.addFilter(new EqualityFilter("cn", groupName));
         filter.addFilter(new EqualityFilter("member", userDn));
         return !search(baseDn, SCOPE_SUBTREE, filter, NO_ATTRIBUTES).isEmpty();
      } catch (ParseException e) {
         throw new DatabaseException("Invalid LDAP group filter: " + e, e);
      }
   }

   /** The entries below base that match the filter, with the named attributes (null: all). */
   public List<LdapSearchResultEntry> search(String base, int scope, Filter filter,
         List<String> attributes) throws DatabaseException {
      try (Socket socket = connect()) {
         InputStream in = socket.getInputStream();
         OutputStream out = socket.getOutputStream();
         LdapBindRequest.bind(bindDn, bindPassword, in, out, ++messageId);
         LdapSearchRequest request = new LdapSearchRequest(++messageId);
         request.setBaseDn(base);
         request.setScope(scope);
         request.setDerefAliases(NEVER_DEREF_ALIASES);
         request.setSizeLimit(SIZE_LIMIT);
         request.setTimeLimit(TIME_LIMIT_SECONDS);
         request.setTypesOnly(false);
         request.setFilter(filter);
         request.setAttributes(attributes);
         request.write(out);
         List<LdapSearchResultEntry> entries = new ArrayList<>();
         LdapMessage reply = LdapMessage.read(in);
         for (; !(reply instanceof LdapSearchResultDone); reply = LdapMessage.read(in)) {
            // Referrals to other servers are not followed.
            if (reply instanceof LdapSearchResultEntry)
               entries.add((LdapSearchResultEntry) reply);
         }
         new LdapUnbindRequest(++messageId).write(out);
         LdapSearchResultDone done = (LdapSearchResultDone) reply;
         if (done.getResultCode() != 0) {
            throw new DatabaseException("LDAP search at " + serverUrl + " failed: "
                  + LdapResultCodes.describeResultCode(done.getResultCode()) + " "
                  + done.getDiagnosticMessage(), done.getResultCode(), null);
         }
         return entries;
      } catch (IOException | FilterParseException e) {
         throw new DatabaseException("LDAP search at " + serverUrl + " failed: " + e, e);
      }
   }

   private Filter userFilter(String username) throws DatabaseException {
      try {
         return new EqualityFilter(userAttribute, username);
      } catch (ParseException e) {
         throw new DatabaseException("Invalid LDAP user name '" + username + "': " + e, e);
      }
   }

   private Socket connect() throws IOException {
      URI uri = URI.create(serverUrl);
      boolean tls = "ldaps".equalsIgnoreCase(uri.getScheme());
      int port = uri.getPort() > 0 ? uri.getPort() : tls ? 636 : 389;
      Socket socket = tls ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port)
            : new Socket(uri.getHost(), port);
      socket.setSoTimeout(TIMEOUT_MILLIS);
      return socket;
   }
}
