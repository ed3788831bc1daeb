/*
 * Tests the LDAP client, filter encoding and message codec against an in-memory UnboundID
 * directory loaded from an LDIF stub, and the group check with its session cache. The directory
 * and the server with its H2 database are started once for the class. Each test opens a connection
 * and rolls it back, so directory rows saved by storeDirectory do not carry over. The UnboundID
 * SDK works as an independent encoder and decoder: the project's classes parse its output, and it
 * decodes theirs, so both directions of the codec are checked.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.protocol.BindRequestProtocolOp;
import com.unboundid.ldap.protocol.BindResponseProtocolOp;
import com.unboundid.ldap.protocol.ExtendedResponseProtocolOp;
import com.unboundid.ldap.protocol.LDAPMessage;
import com.unboundid.ldap.protocol.SearchRequestProtocolOp;
import com.unboundid.ldap.protocol.SearchResultEntryProtocolOp;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DereferencePolicy;
import com.unboundid.ldap.sdk.SearchScope;

import ldap.LdapDirectoryStub;

/** The LDAP client against the stand-in directory, the filters, the codec and the group check. */
class LdapTest {

   static InMemoryDirectoryServer directory;
   static Server server;
   Connection conn;

   @BeforeAll
   static void start() throws Exception {
      // Port 0 picks a free port, which the tests read back with getListenPort.
      directory = LdapDirectoryStub.start(0, "stubs/ldap/directory.ldif");
      Properties settings = new Properties();
      settings.setProperty("server.port", "0");
      settings.setProperty("jdbc.url", "jdbc:h2:mem:ldaptest;DB_CLOSE_DELAY=-1");
      settings.setProperty("jdbc.user", "sa");
      server = Server.start(settings);
   }

   @AfterAll
   static void stop() {
      server.stop();
      directory.shutDown(true);
   }

   @BeforeEach
   void open() throws Exception {
      conn = server.getAppContext().openConnection();
   }

   @AfterEach
   void close() throws Exception {
      conn.rollback();
      conn.close();
   }

   /** Stores a directory of organisation 1 with the service account's password; returns its id. */
   Long storeDirectory(String name, int port, String password) throws Exception {
      LdapUser row = new LdapUser();
      row.setName(name);
      row.setAttribute("orgId", 1L);
      row.setAttribute("serverUrl", "ldap://127.0.0.1:" + port);
      row.setAttribute("bindDn", LdapDirectoryStub.ADMIN_DN);
      row.setAttribute("bindPassword", password);
      row.setAttribute("baseDn", LdapDirectoryStub.BASE_DN);
      row.setAttribute("userAttribute", "uid");
      // Marked active so the tests can load the row through getActiveDirectory.
      row.setAttribute("active", true);
      LdapDirectoryLookup lookup = new LdapDirectoryLookup(server.getAppContext(), null);
      // insert does not hand back the id, so the row is found again by name and organisation to
      // obtain it.
      lookup.insert(row, conn);
      return lookup.findDirectory(name, 1L, conn).getId();
   }

   @Test
   void bindAndSearch() throws Exception {
      LdapDirectoryLookup lookup = new LdapDirectoryLookup(server.getAppContext(), null);
      Long id = storeDirectory("Example", directory.getListenPort(), "secret");
      // The filter matches entries of class inetOrgPerson that have a mail attribute; in the stub
      // directory that is only alice.
      AndFilter filter = new AndFilter();
      filter.addFilter(new EqualityFilter("objectClass", "inetOrgPerson"));
      filter.addFilter(new PresentFilter("mail"));
      List<LdapSearchResultEntry> entries = lookup.getActiveDirectory(id, 1L, conn).search(
            LdapDirectoryStub.BASE_DN, LdapUser.SCOPE_SUBTREE, filter, List.of("mail", "cn"));
      assertEquals(1, entries.size());
      assertEquals("uid=alice,ou=people,dc=example,dc=com", entries.get(0).getDn());
      // Attribute names are matched without regard to case, so MAIL finds the mail value.
      assertEquals("alice@example.com", entries.get(0).getAttributeValue("MAIL"));
      assertEquals("Alice Adams", entries.get(0).getAttributeValue("cn"));

      // A second directory with a wrong service password shows a failed bind surfacing as a
      // DatabaseException whose message carries the LDAP result name and code.
      storeDirectory("Wrong", directory.getListenPort(), "wrong");
      DatabaseException e = assertThrows(DatabaseException.class,
            () -> lookup.findDirectory("Wrong", 1L, conn).containsUser("alice"));
      assertTrue(e.getMessage().contains("LDAP login failed: LDAP bind response 'invalid credentials' (49)"),
            e.getMessage());
   }

   @Test
   void groupCheckWithCache() throws Exception {
      // A separate directory instance, so it can be shut down later without affecting the
      // class-wide directory.
      InMemoryDirectoryServer groups = LdapDirectoryStub.start(0, "stubs/ldap/directory.ldif");
      LdapUser ldapUser = new LdapDirectoryLookup(server.getAppContext(), null)
            .getActiveDirectory(storeDirectory("Groups", groups.getListenPort(), "secret"), 1L, conn);
      SessionContext session = new SessionContext();
      GroupMembershipChecker checker = server.getContainer().openRequest(conn, session)
            .get(GroupMembershipChecker.class);
      assertTrue(checker.isUserAllowed(1L, 1));
      assertFalse(checker.isUserAllowed(1L, 2));

      // A list of groups counts as a match when one of them contains the user: alice fails with
      // admins alone but passes once staff is added.
      assertFalse(checker.isUserInLdapGroups("alice", ldapUser, new String[] {"admins"}, session));
      assertTrue(checker.isUserInLdapGroups("alice", ldapUser, new String[] {"admins", "staff"}, session));
      // An unknown user (code 32) caches false for every group.
      assertEquals(32, assertThrows(DatabaseException.class,
            () -> ldapUser.isMemberOf("nobody", null, "staff")).getErrorCode());
      // A fresh session has its own empty cache, so the lookup for nobody really reaches the
      // directory.
      SessionContext other = new SessionContext();
      assertFalse(checker.isUserInLdapGroups("nobody", ldapUser, new String[] {"staff", "admins"}, other));
      // The cache is scoped by class and session; its key is the prefix, the group name and the
      // directory URL joined by '@'.
      CacheStore cache = CacheFactory.getInstance().getCache(GroupMembershipChecker.class, other,
            String.class, Boolean.class);
      assertEquals(Boolean.FALSE, cache.get("userIsInLdapUserGroup:admins@" + ldapUser.getServerUrl()));

      // Within two minutes the answers come from the cache, without the directory.
      groups.shutDown(true);
      // With the directory shut down, a true answer can only come from the cache that the second
      // call on session filled above.
      assertTrue(checker.isUserInLdapGroups("alice", ldapUser, new String[] {"admins", "staff"}, session));
   }

   @Test
   void filtersEncodeDecodeAndPrint() throws Exception {
      assertEquals("A3090402636E0403612A62", Hex.toHexString(new EqualityFilter("cn", "a*b").getEncoded()).toUpperCase());
      assertEquals("A40A0402636E300480024A6F", Hex.toHexString(new SubstringFilter("cn", "Jo").getEncoded()).toUpperCase());
      AndFilter and = new AndFilter();
      and.addFilter(new EqualityFilter("cn", "a*b"));
      and.addFilter(new NotFilter(new PresentFilter("mail")));
      and.addFilter(new SubstringFilter("cn", "Jo"));
      OrFilter or = new OrFilter();
      or.addFilter(and);
      or.addFilter(new PresentFilter("objectClass"));
      // The OR tree is encoded, parsed back as ASN.1 and rebuilt; equality with the original shows
      // equals compares the whole tree.
      Filter parsed = Filter.parse((Asn1TaggedObject) Asn1Parser.parse(or.getEncoded()));
      assertEquals(or, parsed);
      // toString writes the literal asterisk of the equality value as \2A so it is not read as a
      // wildcard, and puts a space after each operator.
      assertEquals("(| (& (cn=a\\2Ab)(! (mail=*))(cn=Jo*))(objectClass=*))", parsed.toString());

      // Filters as the UnboundID client writes them, including the ones only a server reads.
      for (String text : new String[] {"(cn:dn:caseExactMatch:=Fred)", "(age>=3)", "(age<=4)", "(sn~=smith)", "(cn=*ob*)"}) {
         // The first encode gives UnboundID's ASN.1 element and the second its bytes; both the
         // text and the bytes must come back unchanged, covering extensible-match, ordering,
         // approximate and inner-substring filters.
         byte[] ber = com.unboundid.ldap.sdk.Filter.create(text).encode().encode();
         Filter filter = Filter.parse((Asn1TaggedObject) Asn1Parser.parse(ber));
         assertEquals(text, filter.toString());
         assertArrayEquals(ber, filter.getEncoded());
      }
   }

   @Test
   void serverSideCodec() throws Exception {
      byte[] bind = new LDAPMessage(5, new BindRequestProtocolOp("uid=alice,ou=people,dc=example,dc=com", "alice-pw")).encode().encode();
      // A bind request written by UnboundID and read by LdapMessage.read yields the message id,
      // protocol version 3 and the simple credentials.
      LdapBindRequest bindRequest = (LdapBindRequest) LdapMessage.read(new ByteArrayInputStream(bind));
      assertEquals(5, bindRequest.getMessageId());
      assertEquals(3, bindRequest.getVersion());
      assertEquals("uid=alice,ou=people,dc=example,dc=com", bindRequest.getName());
      assertEquals("alice-pw", bindRequest.getPassword());

      byte[] search = new LDAPMessage(6, new SearchRequestProtocolOp("dc=example,dc=com", SearchScope.ONE,
            DereferencePolicy.ALWAYS, 10, 5, false, com.unboundid.ldap.sdk.Filter.create("(&(uid=alice)(mail=*))"),
            List.of("cn", "mail"))).encode().encode();
      LdapSearchRequest searchRequest = (LdapSearchRequest) LdapMessage.read(new ByteArrayInputStream(search));
      assertEquals("dc=example,dc=com", searchRequest.getBaseDn());
      // Scope and dereference policy come back as numbers, ONE as 1 and ALWAYS as 3, and the size
      // limit 10 and time limit 5 pass through unchanged.
      assertEquals(List.of(1, 3, 10, 5), List.of(searchRequest.getScope(), searchRequest.getDerefAliases(),
            searchRequest.getSizeLimit(), searchRequest.getTimeLimit()));
      assertFalse(searchRequest.isTypesOnly());
      assertEquals("(& (uid=alice)(mail=*))", searchRequest.getFilter().toString());
      assertEquals(List.of("cn", "mail"), searchRequest.getAttributes());

      // Replies written by the codec, read by the UnboundID client.
      byte[] entry = new LDAPMessage(6, new SearchResultEntryProtocolOp("uid=alice,dc=example,dc=com",
            List.of(new Attribute("mail", "a@example.com", "b@example.com")))).encode().encode();
      byte[] bindResponse = new LDAPMessage(5, new BindResponseProtocolOp(49, "", "no", null, null)).encode().encode();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Each reply is read by the codec and written again, and UnboundID must decode the written
      // bytes, so reading and writing agree for responses as well.
      LdapMessage.read(new ByteArrayInputStream(bindResponse)).write(out);
      assertEquals(49, LDAPMessage.decode(ASN1Element.decode(out.toByteArray())).getBindResponseProtocolOp().getResultCode());
      // The buffer is reset between messages so each decode sees exactly one message.
      out.reset();
      LdapMessage.read(new ByteArrayInputStream(entry)).write(out);
      SearchResultEntryProtocolOp readEntry = LDAPMessage.decode(ASN1Element.decode(out.toByteArray())).getSearchResultEntryProtocolOp();
      assertEquals("uid=alice,dc=example,dc=com", readEntry.getDN());
      // Both values of the multi-valued mail attribute survive, in their original order.
      assertEquals(List.of(new Attribute("mail", "a@example.com", "b@example.com")), readEntry.getAttributes());

      // An extended response keeps its name [10] and value [11].
      byte[] extended = new LDAPMessage(7, new ExtendedResponseProtocolOp(0, "", "", null, "1.3.6.1.4.1.4203.1.11.3",
            new ASN1OctetString("dn:alice"))).encode().encode();
      out.reset();
      LdapMessage.read(new ByteArrayInputStream(extended)).write(out);
      ExtendedResponseProtocolOp readExtended = LDAPMessage.decode(ASN1Element.decode(out.toByteArray())).getExtendedResponseProtocolOp();
      assertEquals("1.3.6.1.4.1.4203.1.11.3", readExtended.getResponseOID());
      assertEquals("dn:alice", readExtended.getResponseValue().stringValue());
      assertEquals("1.3.6.1.4.1.4203.1.11.3",
            ((LdapExtendedResponse) LdapMessage.read(new ByteArrayInputStream(out.toByteArray()))).getResponseName());

      // This request is built by hand rather than read from bytes, so the writer is checked on its
      // own.
      LdapModifyRequest modify = new LdapModifyRequest(8);
      modify.setDn("uid=alice,ou=people,dc=example,dc=com");
      modify.setModifications(new LdapModification[] { new LdapModification(2, new PartialAttribute("mail", List.of("c@example.com".getBytes()))) });
      out.reset();
      modify.write(out);
      LDAPMessage readModify = LDAPMessage.decode(ASN1Element.decode(out.toByteArray()));
      assertEquals(8, readModify.getMessageID());
      assertEquals("uid=alice,ou=people,dc=example,dc=com", readModify.getModifyRequestProtocolOp().getDN());
      // Operation code 2 is written so that UnboundID decodes it as REPLACE.
      assertEquals("REPLACE", readModify.getModifyRequestProtocolOp().getModifications().get(0).getModificationType().getName());
   }
}
