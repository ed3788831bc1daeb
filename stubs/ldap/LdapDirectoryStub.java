package ldap;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Stands in for the LDAP directory (an Active Directory or OpenLDAP server) that the LDAP client
 * binds to and searches: UnboundID's in-memory directory server on a loopback port, filled from
 * directory.ldif (base dc=example,dc=com, people under ou=people, groupOfNames groups with member
 * under ou=groups). The service account is cn=admin,dc=example,dc=com with password "secret"; the
 * people bind with their userPassword.
 *
 * Run: java -cp unboundid-ldapsdk.jar stubs/ldap/LdapDirectoryStub.java [port] [ldif]
 */
public class LdapDirectoryStub {

   public static final String BASE_DN = "dc=example,dc=com";
   public static final String ADMIN_DN = "cn=admin,dc=example,dc=com";
   public static final String ADMIN_PASSWORD = "secret";

   /** Starts the directory on 127.0.0.1 at the port (0: any free port, see getListenPort()). */
   public static InMemoryDirectoryServer start(int port, String ldifFile) throws Exception {
      InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
      config.addAdditionalBindCredentials(ADMIN_DN, ADMIN_PASSWORD);
      config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
            InetAddress.getLoopbackAddress(), port, null));
      InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
      server.importFromLDIF(true, ldifFile);
      server.startListening();
      return server;
   }

   public static void main(String[] args) throws Exception {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
      String ldif = args.length > 1 ? args[1] : "stubs/ldap/directory.ldif";
      InMemoryDirectoryServer server = start(port, ldif);
      System.out.println("LDAP stand-in listening on ldap://127.0.0.1:" + server.getListenPort()
            + "/" + BASE_DN);
   }
}
