/*
 * Starts one server on an in-memory database and seeds it with a user who holds the
 * archive-creation permission and five documents spread over two portfolios. The tests then drive
 * the archive portfolio REST calls over HTTP, using Basic credentials. Every test creates its own
 * archive and works through the id it gets back. All tests share the server, the database and the
 * settings object. The last test also checks, without HTTP, how the three archive groups depend on
 * two feature flags.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import welroren.workflow.bo.WorkflDocument;

/** The archive portfolio REST handler over HTTP, its signature check and the archive groups' gate. */
class ArchiveTest {

   /**
    * Each request URL is the server base, then this path, then the suffix a test passes, so ""
    * addresses the portfolio collection itself (GET lists it, POST creates an archive).
    */
   static final String PATH = "/rest/signatureportal/v1/SPArchive/Portfolio";
   static final HttpClient CLIENT = HttpClient.newHttpClient();
   static Properties settings;
   static Server server;

   @BeforeAll
   static void start() throws Exception {
      settings = Server.loadSettings(null);
      // Port 0 lets the server pick a free port, and call reads it back through server.getPort().
      settings.setProperty("server.port", "0");
      // With DB_CLOSE_DELAY=-1, H2 keeps the named in-memory database until the JVM ends, so rows
      // written here are still there after this connection closes and are seen by the server's own
      // connections.
      settings.setProperty("jdbc.url", "jdbc:h2:mem:archivetest;DB_CLOSE_DELAY=-1");
      server = Server.start(settings);
      try (Connection con = server.getAppContext().openConnection()) {
         // bob (user id 99, org 1) is the non-admin caller of ownersSeeTheirOwnArchivesOnly. His
         // password is stored in the form SessionContext.hashPassword gives, so Basic "bob:pw" can
         // match it.
         try (PreparedStatement st = con.prepareStatement("INSERT INTO SecSignID (UserIdId, OrgId, UserName, Password) VALUES (99, 1, 'bob', ?)")) {
            st.setString(1, SessionContext.hashPassword("pw"));
            st.execute();
         }
         // The group, its membership and its one permission, named after createPortfolioArchive,
         // let bob create archives; his other archive calls still get 403.
         con.createStatement().execute("INSERT INTO UserGroup (OrgId, Name) VALUES (1, 'Archivers')");
         con.createStatement().execute("INSERT INTO UserGroupMember (UserGroupId, UserIdId) SELECT UserGroupId, 99 FROM UserGroup WHERE Name = 'Archivers'");
         con.createStatement().execute("INSERT INTO UserGroupPermission (UserGroupId, Name) SELECT UserGroupId, "
               + "'welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.createPortfolioArchive' FROM UserGroup WHERE Name = 'Archivers'");
         FileEntryLoader documents = new FileEntryLoader(server.getAppContext(), null);
         byte[] signed = signedPdf();
         // Portfolio 5 gets four documents in this order, and the first test reads them by index 0
         // to 3: signed, changed, plain, notes. Portfolio 6 gets the one document that
         // ownersSeeTheirOwnArchivesOnly counts.
         documents.insert(document(5L, "signed.pdf", signed), con);
         // Flips the lowest bit of byte 10, which lies in the signed ranges, after signed.pdf is
         // stored. changed.pdf then fails with "changed after signing" while signed.pdf still
         // verifies.
         signed[10] ^= 1;
         documents.insert(document(5L, "changed.pdf", signed), con);
         documents.insert(document(5L, "plain.pdf", pdf()), con);
         documents.insert(document(5L, "notes.txt", "some notes".getBytes(StandardCharsets.UTF_8)), con);
         documents.insert(document(6L, "other.txt", "other".getBytes(StandardCharsets.UTF_8)), con);
         // The commit makes the seeded rows visible to the server's connections.
         con.commit();
      }
   }

   @AfterAll
   static void stop() {
      server.stop();
   }

   /**
    * Builds an unsaved document of the portfolio with its bytes under the "content" attribute, the
    * form FileEntryLoader.insert takes here.
    */
   static WorkflDocument document(Long portfolioId, String name, byte[] content) {
      WorkflDocument doc = new WorkflDocument();
      doc.setPortfolioId(portfolioId);
      doc.setName(name);
      doc.setAttribute("content", content);
      return doc;
   }

   static HttpResponse<byte[]> call(String method, String path, String user) throws Exception {
      // The header is "Basic " plus Base64 of the "user:password" text exactly as given. No body
      // is sent; all parameters travel in the query.
      return CLIENT.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + PATH + path))
            .method(method, HttpRequest.BodyPublishers.noBody())
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)))
            .build(), HttpResponse.BodyHandlers.ofByteArray());
   }

   static Map<String, Object> json(HttpResponse<byte[]> response) throws Exception {
      // On a failing status the message is the response body, which carries the server's error
      // text.
      assertEquals(200, response.statusCode(), new String(response.body(), StandardCharsets.UTF_8));
      return JsonParser.parse(response.body()).toMap();
   }

   @Test
   void archiveIsCreatedVerifiedFetchedProcessedAndMadeAvailable() throws Exception {
      // Archiving portfolio 5 under file id F1 answers the new archive's id, which every later
      // path uses.
      Object id = json(call("POST", "?portfolioId=5&fileId=F1", "admin:admin")).get("archivePortfolioId");
      Map<String, Object> details = json(call("GET", "/" + id, "admin:admin"));
      // fetchcount counts downloads: it starts at 0, and the zip download below raises it to 1.
      assertEquals(0L, details.get("fetchcount"));
      java.util.List<?> docs = (java.util.List<?>) details.get("documents");
      assertEquals(4, docs.size());
      Map<?, ?> signed = (Map<?, ?>) docs.get(0), plain = (Map<?, ?>) docs.get(2), text = (Map<?, ?>) docs.get(3);
      assertEquals(Boolean.TRUE, signed.get("signaturesvalid"));
      assertEquals(Boolean.FALSE, ((Map<?, ?>) docs.get(1)).get("signaturesvalid"));
      assertTrue(((Map<?, ?>) ((java.util.List<?>) ((Map<?, ?>) docs.get(1)).get("signatures")).get(0)).get("error")
            .toString().contains("changed after signing"));
      assertEquals("CN=Test Signer", ((Map<?, ?>) ((java.util.List<?>) signed.get("signatures")).get(0)).get("signer"));
      assertEquals(Boolean.FALSE, plain.get("signaturesvalid"));
      // A text file gets no signature check: hassignature is false and the signaturesvalid key is
      // missing, while plain.pdf gets false.
      assertEquals(Boolean.FALSE, text.get("hassignature"));
      assertFalse(text.containsKey("signaturesvalid"));

      HttpResponse<byte[]> zip = call("GET", "/Download/" + id, "admin:admin");
      assertEquals(200, zip.statusCode());
      // Counts zip entries without reading them; 4 means one entry per document of portfolio 5.
      int entries = 0;
      try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
         while (in.getNextEntry() != null) {
            entries++;
         }
      }
      assertEquals(4, entries);
      assertEquals(1L, json(call("GET", "/" + id, "admin:admin")).get("fetchcount"));
      // The trailing comma keeps id 1 from matching 12. A fetched archive must be gone from the
      // Unfetched list.
      assertFalse(new String(call("GET", "/Unfetched", "admin:admin").body()).contains("\"id\":" + id + ","));

      Map<String, Object> processed = json(call("POST", "/" + id + "/ProcessedStatus?success=true&message=done", "admin:admin"));
      assertEquals(Boolean.TRUE, processed.get("processedstatus"));
      assertEquals("done", processed.get("processedstatusmsg"));
      // Making the archive available again under F2 sets fetchcount back to 0 and clears the
      // processed status set just before.
      Map<String, Object> available = json(call("POST", "/" + id + "/MakeAvailable?fileId=F2", "admin:admin"));
      assertEquals("F2", available.get("fileid"));
      assertEquals(0L, available.get("fetchcount"));
      assertNull(available.get("processedstatus"));
   }

   @Test
   void forcedFetchCountsOnce() throws Exception {
      Object id = json(call("POST", "?portfolioId=6&fileId=C1", "admin:admin")).get("archivePortfolioId");
      // Two forced calls in a row both answer 1, so forcing counts a fetch only once.
      for (int i = 0; i < 2; i++) {
         assertEquals(1L, json(call("POST", "/" + id + "/ProcessedStatus?success=true&forceFetched=true", "admin:admin")).get("fetchcount"));
      }
   }

   @Test
   void failedProcessedStatusUpdateIsAnError() throws Exception {
      Object id = json(call("POST", "?portfolioId=6&fileId=E1", "admin:admin")).get("archivePortfolioId");
      // A 2100-character message makes the update fail with 500. The GET after it shows
      // processedstatus still null, so nothing of that update was kept.
      assertEquals(500, call("POST", "/" + id + "/ProcessedStatus?success=false&message=" + "x".repeat(2100), "admin:admin").statusCode());
      assertNull(json(call("GET", "/" + id, "admin:admin")).get("processedstatus"));
   }

   @Test
   void ownersSeeTheirOwnArchivesOnly() throws Exception {
      // bob and admin both archive portfolio 6; the two ids let the test show that bob sees only
      // his own.
      Object mine = json(call("POST", "?portfolioId=6&fileId=B1", "bob:pw")).get("archivePortfolioId");
      Object admins = json(call("POST", "?portfolioId=6&fileId=A1", "admin:admin")).get("archivePortfolioId");
      assertEquals(1, json(call("GET", "/" + mine, "bob:pw")).get("documents") instanceof java.util.List<?> l ? l.size() : -1);
      assertEquals(403, call("GET", "/" + admins, "bob:pw").statusCode());
      assertEquals(403, call("GET", "/Unfetched", "bob:pw").statusCode());
      assertEquals(403, call("POST", "/" + mine + "/MakeAvailable?fileId=X", "bob:pw").statusCode());
      // The listing is a JSON object keyed by archive id; for bob it holds only his one archive.
      assertEquals(java.util.Set.of(String.valueOf(mine)), json(call("GET", "", "bob:pw")).keySet());
      // 404 for an unknown id, 400 when portfolioId is missing, and 405 for a method the handler
      // does not serve.
      assertEquals(404, call("GET", "/12345", "admin:admin").statusCode());
      assertEquals(400, call("POST", "?fileId=X", "admin:admin").statusCode());
      assertEquals(405, call("DELETE", "/" + mine, "admin:admin").statusCode());
   }

   @Test
   void archiveGroupsNeedSignaturePortalAndArchiveFeatures() {
      AppContext ctx = server.getAppContext();
      assertFalse(new ArchiveMaintainerGroup().isPermitted(ctx));
      // settings is the object handed to Server.start, and the asserts expect each group to follow
      // changes to it at once. With neither flag the maintainer group is refused, with
      // signatureportal alone the user group is refused, and with both the viewer group is
      // permitted.
      settings.setProperty("feature.signatureportal", "true");
      assertFalse(new ArchiveUserGroup().isPermitted(ctx));
      settings.setProperty("feature.archive", "true");
      assertTrue(new ArchiveViewerGroup().isPermitted(ctx));
      // Removing both flags restores the state the other tests run with.
      settings.remove("feature.signatureportal");
      settings.remove("feature.archive");
   }

   // ---- test documents: a one-page PDF, and one signed with a self-signed RSA certificate

   static byte[] pdf() throws Exception {
      // One blank page saved to bytes; signedPdf loads it again as the base of its signature.
      try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
         doc.addPage(new PDPage());
         doc.save(out);
         return out.toByteArray();
      }
   }

   static byte[] signedPdf() throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      KeyPair keys = generator.generateKeyPair();
      // One algorithm identifier with empty parameters, used both inside the certificate and for
      // its own signature. It has to agree with the SHA256withRSA that sign uses.
      byte[] sha256Rsa = der(0x30, oid("1.2.840.113549.1.1.11"), new byte[] { 5, 0 });
      // The same name is both issuer and subject, which makes the certificate self-signed. Its
      // common name is what the archive reports as signer "CN=Test Signer".
      byte[] name = der(0x30, der(0x31, der(0x30, oid("2.5.4.3"), der(0x0c, "Test Signer".getBytes(StandardCharsets.UTF_8)))));
      // toByteArray gives the minimal two's-complement form, one byte for 42. The same serial and
      // name point the signer info at this certificate.
      byte[] serial = der(0x02, BigInteger.valueOf(42).toByteArray());
      byte[] validity = der(0x30, der(0x17, "250101000000Z".getBytes()), der(0x17, "350101000000Z".getBytes()));
      // The to-be-signed part, with its fields in certificate order. getEncoded already yields a
      // complete DER structure for the public key, so it is inserted as is.
      byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[] { 2 })), serial, sha256Rsa, name, validity, name,
            keys.getPublic().getEncoded());
      // The leading zero byte of the bit string counts its unused bits, and the signature covers
      // exactly the tbs bytes.
      byte[] cert = der(0x30, tbs, sha256Rsa, der(0x03, new byte[] { 0 }, sign(keys, tbs)));
      try (PDDocument doc = Loader.loadPDF(pdf()); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
         PDSignature signature = new PDSignature();
         signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
         signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
         signature.setSignDate(Calendar.getInstance());
         // PDFBox passes the interface the bytes of the signed ranges and embeds the returned
         // bytes as the signature contents.
         doc.addSignature(signature, content -> {
            try {
               byte[] sha256 = der(0x30, oid("2.16.840.1.101.3.4.2.1"));
               byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(content.readAllBytes());
               // The attributes hold a content type and the SHA-256 digest of the signed PDF
               // ranges; the verifier compares this digest with the document.
               byte[] attributes = der(0x31, der(0x30, oid("1.2.840.113549.1.9.3"), der(0x31, oid("1.2.840.113549.1.7.1"))),
                     der(0x30, oid("1.2.840.113549.1.9.4"), der(0x31, der(0x04, digest))));
               // CMS signs the attributes in their SET encoding but stores them under context tag
               // [0]. So sign gets the 0x31 form, while the 0xa0 copy goes into the signer info.
               byte[] signedAttributes = attributes.clone();
               signedAttributes[0] = (byte) 0xa0;
               byte[] signerInfo = der(0x30, der(0x02, new byte[] { 1 }), der(0x30, name, serial), sha256, signedAttributes,
                     der(0x30, oid("1.2.840.113549.1.1.1"), new byte[] { 5, 0 }), der(0x04, sign(keys, attributes)));
               // The outer content info wraps signed data: version, digest algorithms, a content
               // type with no content (detached), the certificate and the one signer info.
               return der(0x30, oid("1.2.840.113549.1.7.2"), der(0xa0, der(0x30, der(0x02, new byte[] { 1 }),
                     der(0x31, sha256), der(0x30, oid("1.2.840.113549.1.7.1")), der(0xa0, cert), der(0x31, signerInfo))));
            } catch (Exception e) {
               // SignatureInterface may only throw IOException, so checked failures are wrapped.
               throw new java.io.IOException(e);
            }
         });
         // saveIncremental appends the signature as an update rather than rewriting the file, so
         // the loaded bytes stay at the front.
         doc.saveIncremental(out);
         return out.toByteArray();
      }
   }

   static byte[] sign(KeyPair keys, byte[] data) throws Exception {
      Signature signer = Signature.getInstance("SHA256withRSA");
      signer.initSign(keys.getPrivate());
      signer.update(data);
      return signer.sign();
   }

   /** One DER TLV of the tag around the parts (the project's own ASN.1 writer). */
   static byte[] der(int tag, byte[]... parts) {
      // The parts are written in the given order and become the value of one TLV.
      ByteArrayOutputStream value = new ByteArrayOutputStream();
      for (byte[] part : parts) {
         value.writeBytes(part);
      }
      return Asn1.tlv(new byte[] { (byte) tag }, value.toByteArray());
   }

   static byte[] oid(String dotted) {
      return Asn1ObjectIdentifier.oid(dotted);
   }
}
