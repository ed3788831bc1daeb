/*
 * Runs the database layer against a real Server started once on a fresh in-memory H2 database,
 * reaching DAOs through a container request or through DaoFactory. Each test opens its own
 * connection and request, and the rollback afterwards throws away its rows so the tests do not see
 * each other's data. The tests cover validation before writes, repository save, find, update and
 * delete, organisation-scoped bulk deletes, reading rows and maps into business objects, and the
 * refusal of unscoped or unknown-column operations.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import welroren.ai.bo.Chatbot;
import welroren.ai.bo.LlmProvider;
import welroren.ai.bo.Prompt;
import welroren.ai.bo.PromptMessage;
import welroren.ai.bo.PromptResponse;
import welroren.bo.BoErrorType;
import welroren.mobile.portal.bo.PortalNote;
import welroren.mobile.portal.bo.SharedAccess;
import welroren.mobile.portal.bo.SharedAccessState;
import welroren.workflow.bo.WorkflDocument;

/** The database layer through the container, on the H2 database the program creates. */
class DatabaseLayerTest {

   /**
    * Shared by all tests, started once before them and stopped after them.
    */
   private static Server server;
   private Connection conn;
   private ComponentContainer.Request request;

   @BeforeAll
   static void start() throws Exception {
      Properties settings = new Properties();
      // Port 0 lets the OS pick a free port.
      settings.setProperty("server.port", "0");
      // The nanoTime suffix gives each run its own in-memory database, and DB_CLOSE_DELAY=-1 keeps
      // it alive while no connection is open.
      settings.setProperty("jdbc.url", "jdbc:h2:mem:dbtest" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
      settings.setProperty("jdbc.user", "sa");
      server = Server.start(settings);
   }

   @AfterAll
   static void stop() {
      server.stop();
   }

   @BeforeEach
   void open() throws Exception {
      // The request is bound to this connection, so DAOs taken from request.get write inside the
      // test's transaction.
      conn = server.getAppContext().openConnection();
      request = server.getContainer().openRequest(conn, new SessionContext());
   }

   @AfterEach
   void close() throws Exception {
      // Throws away everything the test wrote, so each test starts from the same rows.
      conn.rollback();
      conn.close();
   }

   private static LlmProvider provider(Long orgId, String model) {
      LlmProvider p = new LlmProvider();
      p.setOrgId(orgId);
      p.setModel(model);
      p.setBaseUrl("http://127.0.0.1:8089/");
      p.setTimeout(30);
      p.setModelType(1);
      return p;
   }

   /**
    * Saves a bot for the organisation, linked to the provider through the generic llmProviderId
    * attribute, and returns it with its generated id.
    */
   private Chatbot chatbot(Long orgId, Long llmProviderId) throws DaoException {
      Chatbot bot = new Chatbot();
      bot.setOrgId(orgId);
      bot.setOwnerUserId(2L);
      bot.setName("Helpdesk");
      bot.setActive(Boolean.TRUE);
      bot.setAttribute("llmProviderId", llmProviderId);
      request.get(ChatbotDao.class).save(bot);
      return bot;
   }

   @Test
   void validateRefusesMissingAndTooLongAndRepositorySaveRunsIt() throws Exception {
      provider(1L, "gpt").validate();
      ValidationException missing = assertThrows(ValidationException.class, () -> provider(1L, null).validate());
      assertEquals("model", missing.getAttribute());
      assertEquals(BoErrorType.MISSING, missing.getErrorType());
      ValidationException tooLong = assertThrows(ValidationException.class,
            () -> provider(1L, "m".repeat(256)).validate());
      assertEquals(BoErrorType.TOO_LONG, tooLong.getErrorType());
      // The repository validates before writing and wraps the ValidationException; orgId is the
      // attribute reported for an empty provider.
      DaoException saved = assertThrows(DaoException.class, () -> request.get(LlmProviderDao.class).save(new LlmProvider()));
      assertEquals("orgId", ((ValidationException) saved.getCause()).getAttribute());
      // a given (not generated) key is required by the base
      PromptMessage message = new PromptMessage();
      message.setContent(new byte[0]);
      message.setPromptRoleTypeId(1);
      assertEquals("promptId", assertThrows(ValidationException.class, message::validate).getAttribute());
   }

   @Test
   void repositorySavesFindsUpdatesAndDeletes() throws Exception {
      LlmProviderDao dao = request.get(LlmProviderDao.class);
      LlmProvider p = provider(7L, "gpt");
      // save sets the generated id on the object itself.
      dao.save(p);
      assertNotNull(p.getId());
      LlmProvider byOrg = new LlmProvider();
      byOrg.setOrgId(7L);
      // findFirst matches on the fields that are set in the example, here only orgId.
      assertEquals("gpt", dao.findFirst(byOrg).getModel());
      LlmProvider byId = new LlmProvider();
      byId.setId(p.getId());
      LlmProvider values = new LlmProvider();
      values.setModel("gpt-4");
      // update writes only the fields set in values to the rows that match the filter, and returns
      // the row count; timeout stays 30, as checked next.
      assertEquals(1, dao.update(byId, values));
      assertEquals("gpt-4", dao.findById(p.getId()).getModel());
      assertEquals(30, dao.findById(p.getId()).getTimeout());
      p.setTimeout(60);
      // An object that already has an id is updated rather than inserted, so findAll still returns
      // one row.
      dao.save(p);
      assertEquals(List.of(60), dao.findAll(byOrg).stream().map(LlmProvider::getTimeout).toList());
      assertEquals(1, dao.deleteByFilter(byId));
      assertTrue(dao.findAll(byOrg).isEmpty());
   }

   @Test
   void orgScopedBulkDeletesRemoveOnlyTheGivenIdsOfTheOrganisation() throws Exception {
      LlmProviderDao providers = request.get(LlmProviderDao.class);
      LlmProvider a = provider(1L, "a"), b = provider(1L, "b"), c = provider(2L, "c");
      // insertAll sets the ids on all three objects, which the deletes below use.
      providers.insertAll(List.of(a, b, c));
      assertEquals(0, providers.deleteLlmProvidersByIds(1L, List.of()));
      // c belongs to organisation 2, so only a is deleted: count 1.
      assertEquals(1, providers.deleteLlmProvidersByIds(1L, List.of(a.getId(), c.getId())));
      assertNull(providers.findById(a.getId()));
      assertNotNull(providers.findById(c.getId()));

      ChatbotDao chatbots = request.get(ChatbotDao.class);
      Chatbot own = chatbot(1L, b.getId()), foreign = chatbot(2L, b.getId()), other = chatbot(1L, c.getId());
      // Provider b is used by bots in both organisations; only the bot of organisation 1 goes.
      chatbots.deleteChatbotsByLlmProviderIds(1L, List.of(b.getId()));
      assertNull(chatbots.findById(own.getId()));
      assertNotNull(chatbots.findById(foreign.getId()));
      // other belongs to organisation 1, so nothing matches for organisation 2.
      assertEquals(0, chatbots.deleteChatbotsByIds(2L, List.of(other.getId())));
      // foreign belongs to organisation 2 and is skipped, leaving one deletion.
      assertEquals(1, chatbots.deleteChatbotsByIds(1L, List.of(other.getId(), foreign.getId())));
   }

   @Test
   void promptRowsAreReadThroughTheirOwnReaders() throws Exception {
      Prompt prompt = new Prompt();
      prompt.setOrgId(1L);
      prompt.setUserId(5L);
      prompt.setLlmProviderId(3L);
      prompt.setTemperature(7);
      // Saving the prompt first gives it the id that the message and the response refer to.
      request.get(PromptDao.class).save(prompt);
      PromptMessage message = new PromptMessage();
      message.setPromptId(prompt.getId());
      message.setMessageIndex(0L);
      message.setContent("Say hi".getBytes(StandardCharsets.UTF_8));
      message.setPromptRoleTypeId(2);
      request.get(PromptMessageDao.class).save(List.of(message));
      PromptResponse response = new PromptResponse();
      response.setPromptId(prompt.getId());
      // rawResponse and responseTokens are set as generic attributes and read back through a typed
      // getter and getValue.
      response.setAttribute("rawResponse", "{}".getBytes(StandardCharsets.UTF_8));
      response.setDateCreated(new Date());
      response.setAttribute("responseTokens", 6);
      request.get(PromptResponseDao.class).save(response);

      assertEquals(5L, request.get(PromptDao.class).findById(prompt.getId()).getUserId());
      PromptMessage byPrompt = new PromptMessage();
      byPrompt.setPromptId(prompt.getId());
      assertEquals("Say hi", new String(request.get(PromptMessageDao.class).findFirst(byPrompt).getContent(), StandardCharsets.UTF_8));
      // The response is looked up by the prompt's id, which serves as its key.
      PromptResponse found = request.get(PromptResponseDao.class).findById(prompt.getId());
      assertEquals("{}", new String(found.getRawResponse(), StandardCharsets.UTF_8));
      // The stored int comes back as a Long.
      assertEquals(6L, found.getValue("responseTokens"));
   }

   @Test
   void fileEntryLoaderLoadsThePortfolioDocuments() throws Exception {
      for (String name : List.of("a.pdf", "b.txt")) {
         WorkflDocument document = new WorkflDocument();
         document.setPortfolioId(3L);
         document.setName(name);
         document.setText("content of " + name);
         request.get(WorkflDocumentDao.class).save(document);
      }
      // With false the entries carry no content, as the null check shows.
      List<FileEntry> entries = DaoFactory.getDao(FileEntryLoader.class).loadByPortfolio(3L, false, conn);
      assertEquals(List.of("a.pdf", "b.txt"), entries.stream().map(FileEntry::getFilename).toList());
      assertNull(entries.get(0).getContent());
      // The full load returns the stored text as UTF-8 content bytes.
      WorkflDocument loaded = new FileEntryLoader(server.getAppContext(), new ReaderOptions()).load(entries.get(1).getId(), true, conn);
      assertEquals("content of b.txt", new String(loaded.getContent(), StandardCharsets.UTF_8));
   }

   @Test
   void portalNotesOfFolderAndDocumentAreFoundCountedAndDeleted() throws Exception {
      PortalNoteDao notes = DaoFactory.getDao(PortalNoteDao.class);
      PortalNote onDocument = new PortalNote();
      onDocument.setDocumentId(5L);
      // Two notes in folder 1, one in folder 2 and one on document 5; insertAll sets their ids.
      notes.insertAll(List.of(note(1L), note(1L), note(2L), onDocument), conn);
      assertEquals(2, notes.findNotesInFolder(1L, conn).size());
      assertEquals(2, notes.countNotesInFolder(1L, conn));
      assertEquals(onDocument.getId(), notes.findNotesOnDocument(5L, conn).get(0).getId());
      assertEquals(1, notes.countNotesOnDocument(5L, conn));
      notes.deleteNotesInFolder(1L, conn);
      assertEquals(0, notes.countNotesInFolder(1L, conn));
      assertEquals(1, notes.countNotesInFolder(2L, conn));
      notes.deleteNotesOnDocument(5L, conn);
      assertNull(notes.findById(onDocument.getId(), conn));
      Long id = notes.findNotesInFolder(2L, conn).get(0).getId();
      notes.deleteNote(id, conn);
      // Deleting an id that is already gone throws instead of passing silently.
      assertThrows(DeletionException.class, () -> notes.deleteNote(id, conn));
   }

   private static PortalNote note(Long folderId) {
      PortalNote note = new PortalNote();
      note.setFolderId(folderId);
      note.setValue("text", "note");
      return note;
   }

   @Test
   void sharedAccessesAreDeletedWithTheirStates() throws Exception {
      SharedAccessDao dao = DaoFactory.getDao(SharedAccessDao.class);
      SharedAccess own = shared(1L, 10L, null), foreign = shared(2L, 10L, null), inFolder = shared(1L, null, 20L);
      dao.deleteSharedAccessOnDocument(10L, 1L, conn);
      assertEquals(0, states(own));
      // the states are deleted for the organisation only, the shared accesses for the document
      assertEquals(1, states(foreign));
      SharedAccess onDocument = new SharedAccess();
      onDocument.setDocumentId(10L);
      // Both accesses on document 10 are gone, even though foreign's state remains.
      assertEquals(0, dao.countByExample(onDocument, conn));
      dao.deleteSharedAccessOnFolder(20L, 1L, conn);
      assertEquals(0, states(inFolder));
      assertNull(dao.selectById(inFolder.getId(), conn));

      DatabaseException none = assertThrows(DatabaseException.class,
            () -> dao.deleteSharedAccessById(inFolder.getId(), 1L, conn));
      // The message reports the row count, and exactly one deleted row is required.
      assertEquals("Deleted 0 shared access objects with ID '" + inFolder.getId() + "'. Must be exactly 1!", none.getMessage());
      SharedAccess single = shared(1L, 11L, null);
      dao.deleteSharedAccessById(single.getId(), 1L, conn);
      assertEquals(0, states(single));
      assertNull(dao.selectById(single.getId(), conn));
      // another organisation's shared access stays, with its state
      SharedAccess other = shared(2L, 12L, null);
      // A mismatched organisation counts as zero rows deleted, so the access and its state stay.
      assertThrows(DatabaseException.class, () -> dao.deleteSharedAccessById(other.getId(), 1L, conn));
      assertEquals(1, states(other));
      assertNotNull(dao.selectById(other.getId(), conn));
   }

   /**
    * Inserts the access first so its generated id can go on the state row.
    */
   private SharedAccess shared(Long orgId, Long documentId, Long folderId) throws Exception {
      SharedAccess access = new SharedAccess();
      access.setOrgId(orgId);
      access.setDocumentId(documentId);
      access.setFolderId(folderId);
      DaoFactory.getDao(SharedAccessDao.class).insert(access, conn);
      SharedAccessState state = new SharedAccessState();
      state.setSharedAccessId(access.getId());
      DaoFactory.getDao(SharedAccessStateDao.class).insert(state, conn);
      return access;
   }

   /**
    * Counts the states that point to the given access.
    */
   private long states(SharedAccess access) throws Exception {
      SharedAccessState state = new SharedAccessState();
      state.setSharedAccessId(access.getId());
      return DaoFactory.getDao(SharedAccessStateDao.class).countByExample(state, conn);
   }

   @Test
   void readerRefusesUnscopedWritesUnknownColumnsAndUnconvertibleValues() throws Exception {
      PortalNoteDao notes = DaoFactory.getDao(PortalNoteDao.class);
      // An example with no fields set would match every row, so the delete is refused.
      assertThrows(DatabaseException.class, () -> notes.deleteByExample(new PortalNote(), conn));
      // An empty values object gives update nothing to write.
      assertThrows(DaoException.class, () -> notes.update(note(1L), new PortalNote(), conn));
      assertThrows(DaoException.class, () -> new PortalNote().addInFilter("nothing", 12, List.of(1L)));
      // Values are converted to the target types (Integer to Long, String to UTF-8 bytes), and the
      // unknown key "other" is ignored.
      Chatbot bot = ResponseReader.readInto(Map.of("id", 3, "systemPrompt", "Be terse", "llmProviderId", 5, "other", 1), new Chatbot());
      assertEquals(3L, bot.getId());
      assertEquals(5L, bot.getLlmProviderId());
      assertEquals("Be terse", new String(bot.getSystemPrompt(), StandardCharsets.UTF_8));
      // Text that cannot become a number raises ConfigException.
      assertThrows(ConfigException.class, () -> ResponseReader.readInto(Map.of("temperature", "warm"), new Chatbot()));
   }
}
