/*
 * Tests the KI classification service and two template-related APIs against a real server on an
 * in-memory H2 database and a local HTTP stub of the KI document server, both started once for the
 * class. Each test opens its own connection and rolls it back afterwards, so the rows one test
 * inserts are gone for the next. The shared settings object is handed to Server.start and changed
 * later: open sets feature.ki to true before every test, and switchesTurnClassificationOff sets it
 * to false and expects the service to see the change at call time.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import ki.KiDocumentServerStub;
import welroren.workflow.bo.DocClassTemplate;
import welroren.workflow.bo.DocClassType;
import welroren.workflow.bo.WorkflDocument;
import welroren.workflow.bo.WorkflowConf;

/** Document classification through the KI server stand-in, and its switches. */
class KiTest {

   /**
    * Shared with the running server; changing it after start is how the tests flip the KI feature
    * switch.
    */
   static Properties settings = new Properties();
   static Server server;
   static HttpServer ki;
   Connection conn;
   KiServerService service;

   @BeforeAll
   static void start() throws Exception {
      // Port 0 lets the operating system pick a free port; workflow reads the chosen port back
      // into the KI URL.
      ki = KiDocumentServerStub.start(0);
      settings.setProperty("server.port", "0");
      // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the JVM runs, so every
      // connection the tests open sees the same schema and data.
      settings.setProperty("jdbc.url", "jdbc:h2:mem:kitest;DB_CLOSE_DELAY=-1");
      settings.setProperty("jdbc.user", "sa");
      server = Server.start(settings);
   }

   @AfterAll
   static void stop() {
      server.stop();
      ki.stop(0);
   }

   @BeforeEach
   void open() throws Exception {
      // Reset before each test because switchesTurnClassificationOff turns the feature off, and
      // JUnit does not fix the order of tests.
      settings.setProperty("feature.ki", "true");
      conn = server.getAppContext().openConnection();
      service = server.getContainer().openRequest(conn, null).get(KiServerService.class);
   }

   @AfterEach
   void close() throws Exception {
      // Rolling back instead of committing discards every row the test inserted.
      conn.rollback();
      conn.close();
   }

   /**
    * Stores a workflow configuration of organisation 1 pointing at the stub and returns the id the
    * insert assigned; kiEnabled may be null to test the default.
    */
   Long workflow(Boolean kiEnabled) throws Exception {
      WorkflowConf conf = new WorkflowConf();
      conf.setOrgId(1L);
      conf.setKiEnabled(kiEnabled);
      conf.setKiUrl("http://127.0.0.1:" + ki.getAddress().getPort());
      new WorkflowConfDao(server.getAppContext(), null).insert(conf, conn);
      return conf.getId();
   }

   DocClassTemplate template(String type, String text) throws Exception {
      DocClassType classType = new DocClassType();
      classType.setName(type);
      EntityAssigner.readerFor(server.getAppContext(), DocClassType.class).insert(classType, conn);
      DocClassTemplate template = new DocClassTemplate();
      // The template id is derived from the class type id, so a type with id 3 gives template 103.
      template.setId(100 + classType.getId());
      template.setName(type + " sample");
      template.setText(text);
      template.setClassTypeId(classType.getId());
      return template;
   }

   static WorkflDocument document(String text) {
      WorkflDocument doc = new WorkflDocument();
      doc.setName("doc.txt");
      doc.setText(text);
      return doc;
   }

   @Test
   void templatesClassifyAndSaveDocuments() throws Exception {
      Long wf = workflow(Boolean.TRUE);
      service.uploadClassTemplate(template("Invoice", "Invoice number total amount due payment"), wf);
      service.uploadClassTemplate(template("Contract", "Contract agreement between the parties terms"), wf);
      // The document shares the invoice words, so the Invoice template ranks first; results are
      // ordered by ascending distance, a smaller distance meaning a closer match.
      List<ClassificationResult> found = service.classifyDocument(document("Invoice 42: total amount due by May"), wf);
      assertEquals(2, found.size());
      assertEquals("Invoice", found.get(0).getDocumentType());
      assertTrue(found.get(0).getDistance() < found.get(1).getDistance());
      assertNotNull(found.get(0).getDocClassTemplateId());
      // A stored document yields an id of at least 1, while a text of only a space is refused with
      // a conflict whose message names EMPTY_TEXT.
      assertTrue(service.saveDocument(document("A signed contract"), wf) >= 1);
      ConflictException empty = assertThrows(ConflictException.class, () -> service.saveDocument(document(" "), wf));
      assertTrue(empty.getMessage().contains("EMPTY_TEXT"));
   }

   @Test
   void templateSignersGetTheirNamesAndAreChecked() throws Exception {
      // Profile names for the admin user and a contact for the external address are inserted
      // first, so the signer API can attach first and last names to the saved signers.
      conn.createStatement().execute("INSERT INTO IdProfile (secSignIdId, userIdId, firstName, lastName) "
            + "SELECT SecSignIDId, 1, 'Ada', 'Admin' FROM SecSignID WHERE UserName = 'admin'");
      conn.createStatement().execute("INSERT INTO ExternalContact (orgId, emailAddress, firstName, lastName) "
            + "VALUES (1, 'eve@example.com', 'Eve', 'Extern')");
      DocClassTmpSgnApi signers = server.getContainer()
            .openRequest(conn, SessionContext.authenticate("admin", "admin", conn)).get(DocClassTmpSgnApi.class);
      signers.saveSigners(List.of(signer("admin", SignerType.USER), signer("eve@example.com", SignerType.EXTERNAL)));
      List<welroren.workflow.bo.DocClassTmpSgn> found = signers.getSigners(3L);
      // Signers come back in the order they were saved, with first names taken from the profile
      // and from the external contact.
      assertEquals(List.of("Ada", "Eve"), found.stream().map(s -> s.getFirstName()).toList());
      assertEquals("Extern", found.get(1).getLastName());
      // A malformed e-mail address for an external signer and a signer type value of 7 are both
      // refused with error code 400.
      assertEquals(400, assertThrows(ConflictException.class,
            () -> signers.saveSigners(List.of(signer("not a mail", SignerType.EXTERNAL)))).getErrorCode());
      assertEquals(400, assertThrows(ConflictException.class,
            () -> signers.saveSigners(List.of(signer("x", new SignerType(7))))).getErrorCode());
   }

   /**
    * Every signer belongs to template 3, the template getSigners reads back.
    */
   static welroren.workflow.bo.DocClassTmpSgn signer(String name, SignerType type) {
      welroren.workflow.bo.DocClassTmpSgn signer = new welroren.workflow.bo.DocClassTmpSgn();
      signer.setDocClassTemplateId(3L);
      signer.setSignerName(name);
      signer.setSignerType(type.getValue());
      return signer;
   }

   @Test
   void signatureInfoOfDocumentVectorsIsStoredUpdatedAndDeleted() throws Exception {
      // Saving assigns the id that update and delete use later; update returns the record with the
      // changed attribute.
      DocVecSigInfoApi infos = server.getContainer().openRequest(conn, null).get(DocVecSigInfoApi.class);
      welroren.workflow.bo.DocVecSigInfo info = new welroren.workflow.bo.DocVecSigInfo();
      info.setDocVectorId(42L);
      info.setSignerName("admin");
      infos.saveDocVecSigInfo(info);
      welroren.workflow.bo.DocVecSigInfo change = new welroren.workflow.bo.DocVecSigInfo();
      change.setAttribute("page", 2);
      assertEquals(2, infos.updateDocVecSigInfo(info.getId(), change).getAttribute("page"));
      assertEquals(1, infos.findByDocVectorId(42L).size());
      // deleteByIds returns the number of rows removed; an empty id set and an update of a deleted
      // id are both conflicts.
      assertEquals(1, infos.deleteByIds(java.util.Set.of(info.getId())));
      assertTrue(infos.findAll().isEmpty());
      assertThrows(ConflictException.class, () -> infos.deleteByIds(java.util.Set.of()));
      assertThrows(ConflictException.class, () -> infos.updateDocVecSigInfo(info.getId(), change));
   }

   @Test
   void switchesTurnClassificationOff() throws Exception {
      // An explicit false on the workflow gives a null result, a null flag still classifies, and
      // the global feature.ki switch set to false wins even over a workflow set to true.
      assertNull(service.classifyDocument(document("Invoice"), workflow(Boolean.FALSE)));
      assertNotNull(service.classifyDocument(document("Invoice"), workflow(null)));
      settings.setProperty("feature.ki", "false");
      assertNull(service.saveDocument(document("Invoice"), workflow(Boolean.TRUE)));
   }
}
