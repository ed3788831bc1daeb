/*
 * Exercises the signature-portal access helpers directly against a started server, using a fixture
 * of users, templates, portfolios, steps, documents, groups and signer entries committed once
 * before all tests. Page subclasses SignaturePortalAccess so each test can set request parameters
 * through a map and supply the caller as a SessionContext or ExternalSession. Database-generated
 * ids are kept under short keys in ids, so tests name rows by their role in the fixture.
 * assertRefused checks that a call throws ConflictException with a given status and message
 * fragment. Tests that add rows roll back the shared connection, so later tests see only the
 * fixture.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import welroren.workflow.bo.AutoSigPos;
import welroren.workflow.bo.WorkflDocTmplt;
import welroren.workflow.bo.WorkflDocument;
import welroren.workflow.bo.WorkflPfMetaData;
import welroren.workflow.bo.WorkflPfStep;
import welroren.workflow.bo.WorkflPortfolio;

/** The signature portal's access helpers, on a started server; the portal itself stays behind its licence. */
class WorkflowAccessTest {

   /**
    * The refusal message for templates quotes only the last two segments of this name, as the
    * assertion further down shows.
    */
   private static final String RIGHT = "welroren.secsignid.rest.signatureportal.v1.SPTemplate.getWorkflowTemplateDetails";
   private static Server server;
   private static AppContext ctx;
   private static Connection conn;
   /**
    * Filled by start and read by every test; a value is null where an insert returned no generated
    * key.
    */
   private static final Map<String, Long> ids = new HashMap<>();

   /** A portal page with request parameters of its own; it does not pass the licence gate either. */
   static class Page extends SignaturePortalAccess {
      final Map<String, String> params = new HashMap<>();

      /**
       * init runs in the constructor so the caller's session is set before any check is called on
       * the page.
       */
      Page(SessionContext caller) {
         init(null, List.of(), caller);
      }

      @Override
      protected String findParameter(String name) {
         return params.get(name);
      }
   }

   @BeforeAll
   static void start() throws Exception {
      Properties settings = new Properties();
      settings.setProperty("server.port", "0");
      // The nanoTime suffix gives each run a fresh in-memory database, so fixture ids do not meet
      // rows left by other classes in the same JVM; settings are built from scratch with only
      // port, URL and user.
      settings.setProperty("jdbc.url", "jdbc:h2:mem:wfatest" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
      settings.setProperty("jdbc.user", "sa");
      server = Server.start(settings);
      ctx = server.getAppContext();
      // This connection stays open for the class: the fixture, the helpers and every test use it,
      // and tests roll it back to drop rows they add.
      conn = ctx.openConnection();
      try (Statement st = conn.createStatement()) {
         // Users 2001 to 2004 are in org 1, but only 2001 and 2003 get a username, so only those
         // two can be resolved by name.
         st.execute("INSERT INTO UserId (UserIdId, OrgId) VALUES (2001, 1), (2002, 1), (2003, 1), (2004, 1)");
         st.execute("INSERT INTO SecSignID (UserIdId, OrgId, UserName) VALUES (2001, 1, 'bob'), (2003, 1, 'dave')");
      }
      // templates: bob's own, a shared one, one of preset P1, one of the administrator's alone
      ids.put("preset", insert("INSERT INTO WorkflowPreset (orgId, name) VALUES (1, 'P1')"));
      ids.put("own", insert("INSERT INTO WorkflowTemplate (tenantId, creatorId, shared, deleted, active) VALUES (1, 2001, FALSE, FALSE, TRUE)"));
      ids.put("shared", insert("INSERT INTO WorkflowTemplate (tenantId, creatorId, shared, deleted, active) VALUES (1, 1, TRUE, FALSE, TRUE)"));
      ids.put("preset1", insert("INSERT INTO WorkflowTemplate (tenantId, creatorId, shared, deleted, active, presetId) VALUES (1, 1, FALSE, FALSE, TRUE, ?)", ids.get("preset")));
      ids.put("admins", insert("INSERT INTO WorkflowTemplate (tenantId, creatorId, shared, deleted, active) VALUES (1, 1, FALSE, FALSE, TRUE)"));
      ids.put("context", insert("INSERT INTO WorkflowContext (orgId, name) VALUES (1, 'Sales')"));
      // PF1: bob's, not started; PF2: started, its current step S2 signed by bob; S3 with five signer entries; S4 none
      ids.put("pf1", insert("INSERT INTO WorkflPortfolio (orgId, ownerId, creatorId, started) VALUES (1, 2001, 2001, FALSE)"));
      ids.put("pf2", insert("INSERT INTO WorkflPortfolio (orgId, ownerId, creatorId, started) VALUES (1, 1, 1, TRUE)"));
      ids.put("s2", insert("INSERT INTO WorkflPfStep (portfolioId) VALUES (?)", ids.get("pf2")));
      ids.put("s3", insert("INSERT INTO WorkflPfStep (portfolioId) VALUES (?)", ids.get("pf2")));
      ids.put("s4", insert("INSERT INTO WorkflPfStep (portfolioId) VALUES (?)", ids.get("pf2")));
      // The current step is set only after S2 exists, since it needs S2's id; S3, S4 and S5 are
      // therefore steps of PF2 but not current.
      update("UPDATE WorkflPortfolio SET currentStepId = ? WHERE WorkflPortfolioId = ?", ids.get("s2"), ids.get("pf2"));
      // Each entry is "dN:pfN": the first two characters are the document's key and the text from
      // index 3 is its portfolio's key, so d1 and d2 go to PF1 and d3 and d4 to PF2.
      for (String doc : new String[] { "d1:pf1", "d2:pf1", "d3:pf2", "d4:pf2" }) {
         ids.put(doc.substring(0, 2), insert("INSERT INTO WorkflDocument (portfolioId, name) VALUES (?, 'x.pdf')", ids.get(doc.substring(3))));
      }
      ids.put("group", insert("INSERT INTO UserGroup (OrgId, Name) VALUES (1, 'Signers')"));
      ids.put("role", insert("INSERT INTO UserGroup (OrgId, Name) VALUES (1, 'Managers')"));
      // One statement puts user 2001 in the Signers group and user 2004 in the Managers group,
      // which the role entries refer to.
      update("INSERT INTO UserGroupMember (UserGroupId, UserIdId) VALUES (?, 2001), (?, 2004)", ids.get("group"), ids.get("role"));
      // Shared prefix for signer rows; each insert appends the column naming the signer, and only
      // the email entry uses signerType 2.
      String signer = "INSERT INTO WflPfStepSigner (stepId, portfolioId, signerType, pending, ";
      // S2's only entry makes user 2001 a pending signer of PF2's current step, which the document
      // tests rely on.
      insert(signer + "userId) VALUES (?, ?, 1, TRUE, 2001)", ids.get("s2"), ids.get("pf2"));
      // S3 gets, in order, user 2002 (not pending), the Signers group (not pending), user 2001, an
      // email address and the Managers role (all pending).
      Long s3 = ids.get("s3");
      ids.put("carol", insert(signer + "userId) VALUES (?, ?, 1, FALSE, 2002)", s3, ids.get("pf2")));
      ids.put("bygroup", insert(signer + "groupId) VALUES (?, ?, 1, FALSE, ?)", s3, ids.get("pf2"), ids.get("group")));
      ids.put("bob", insert(signer + "userId) VALUES (?, ?, 1, TRUE, 2001)", s3, ids.get("pf2")));
      ids.put("ext", insert(signer + "emailAddress) VALUES (?, ?, 2, TRUE, 'Ext@Example.com')", s3, ids.get("pf2")));
      ids.put("byrole", insert(signer + "roleId) VALUES (?, ?, 1, TRUE, ?)", s3, ids.get("pf2"), ids.get("role")));
      ids.put("s5", insert("INSERT INTO WorkflPfStep (portfolioId) VALUES (?)", ids.get("pf2")));
      // The mapping links the Managers group to an external group name, and the S5 directory entry
      // points at the mapping's id rather than at the group.
      Long mapping = insert("INSERT INTO UsrGrpExtGrpMap (orgId, userGroupId, externalGroup) VALUES (1, ?, 'cn=managers')", ids.get("role"));
      ids.put("bydirectory", insert(signer + "directoryGroupId) VALUES (?, ?, 1, TRUE, ?)", ids.get("s5"), ids.get("pf2"), mapping));
      // This entry names both user 2002 and the Signers group; the test expects it to belong to
      // user 2002 alone.
      insert(signer + "userId, groupId) VALUES (?, ?, 1, TRUE, 2002, ?)", ids.get("s5"), ids.get("pf2"), ids.get("group"));
      // S1 is added last, so it belongs to PF1 and is never PF1's current step.
      ids.put("s1", insert("INSERT INTO WorkflPfStep (portfolioId) VALUES (?)", ids.get("pf1")));
      conn.commit();
   }

   @AfterAll
   static void stop() throws Exception {
      conn.close();
      server.stop();
   }

   /**
    * Binds params by position starting at 1, and returns the first generated key as a Long, or
    * null if none was returned.
    */
   private static Long insert(String sql, Object... params) throws Exception {
      try (PreparedStatement st = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
         for (int i = 0; i < params.length; i++) {
            st.setObject(i + 1, params[i]);
         }
         st.executeUpdate();
         try (ResultSet rs = st.getGeneratedKeys()) {
            return rs.next() ? rs.getLong(1) : null;
         }
      }
   }

   /**
    * Used where no key is needed, including multi-row inserts such as the group membership
    * statement.
    */
   private static void update(String sql, Object... params) throws Exception {
      try (PreparedStatement st = conn.prepareStatement(sql)) {
         for (int i = 0; i < params.length; i++) {
            st.setObject(i + 1, params[i]);
         }
         st.executeUpdate();
      }
   }

   /**
    * Builds a session in org 1 with the given permissions; Set.of throws if a permission is
    * repeated.
    */
   private static SessionContext user(String name, long id, String... permissions) {
      return new SessionContext(name, id, 1L, Set.of(permissions));
   }

   /**
    * The actual message is shown when the status differs; a null message skips the text check.
    */
   private static void assertRefused(int status, String message, Executable call) {
      ConflictException e = assertThrows(ConflictException.class, call);
      assertEquals(status, e.getErrorCode(), e.getMessage());
      if (message != null)
         assertTrue(e.getMessage().contains(message), e.getMessage());
   }

   @Test
   void portalIsRefusedWithoutTheLicence() throws Exception {
      SignaturePortalAccess portal = new SignaturePortalAccess();
      portal.init(null, List.of(), user("admin", 1, RIGHT));
      // Even with the template right, the portal check fails without the licence, and loadData,
      // update and the HTTP endpoint all refuse with 403.
      assertFalse(portal.checkPortalAccess());
      assertRefused(403, "not allowed", () -> portal.loadData(ctx, conn));
      assertRefused(403, null, () -> new Page(user("admin", 1)).update(ctx, conn));
      HttpResponse<String> http = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
            + server.getPort() + "/rest/signatureportal/v1/SignaturePortalAccess")).header("Authorization", "Basic YWRtaW46YWRtaW4=")
            .build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(403, http.statusCode(), http.body());
   }

   @Test
   void templateAccessByCreatorSharingPresetAndRight() throws Exception {
      Page bob = new Page(user("bob", 2001));
      assertTrue(bob.checkDataAccess(ids.get("own"), RIGHT, false, true, true, ctx, conn));
      assertTrue(bob.checkDataAccess(ids.get("shared"), RIGHT, false, true, true, ctx, conn));
      bob.verifyTemplateAccess(template(ids.get("shared"), 1L), ctx, conn);
      // With the same flags the preset's template is refused until the presetid parameter names
      // its preset.
      assertRefused(403, null, () -> bob.checkDataAccess(ids.get("preset1"), RIGHT, true, false, true, ctx, conn));
      bob.params.put("presetid", String.valueOf(ids.get("preset")));
      assertTrue(bob.checkDataAccess(ids.get("preset1"), RIGHT, true, false, true, ctx, conn));
      // A template only the administrator can see is refused, and the message names the user and
      // the right's last two segments.
      assertRefused(403, "User 'bob' has not the data access right 'SPTemplate.getWorkflowTemplateDetails'",
            () -> bob.checkDataAccess(ids.get("admins"), RIGHT, true, true, true, ctx, conn));

      Page admin = new Page(user("admin", 1, RIGHT));
      // A caller holding RIGHT passes even for another user's template with all three flags false.
      assertTrue(admin.checkDataAccess(ids.get("own"), RIGHT, false, false, false, ctx, conn));
      // As these cases show, a template with no templateId passes only for its own creator, and
      // one naming another user's template is refused with the caller's id in the message.
      admin.verifyTemplateAccess(template(null, 1L), ctx, conn);
      admin.verifyTemplateAccess(template(ids.get("admins"), 2001L), ctx, conn);
      assertRefused(403, null, () -> admin.verifyTemplateAccess(template(null, 2001L), ctx, conn));
      assertRefused(403, "for user with ID: 1", () -> admin.verifyTemplateAccess(template(ids.get("own"), 1L), ctx, conn));
   }

   /**
    * Builds a template with a fixed id of 99; a null templateId leaves that attribute null.
    */
   private static WorkflDocTmplt template(Long templateId, Long creatorId) {
      WorkflDocTmplt t = new WorkflDocTmplt();
      t.setId(99L);
      t.setAttribute("templateId", templateId);
      t.setAttribute("creatorId", creatorId);
      return t;
   }

   @Test
   void documentAccessByOwnerStepSignerAndExternalSession() throws Exception {
      Page bob = new Page(user("bob", 2001));
      // the owner of an unstarted portfolio gets the ids as asked; a signer of the current step the portfolio's ones
      assertEquals(List.of(ids.get("d1"), 999L), bob.getPortfolioDocumentIds(ids.get("pf1"), List.of(ids.get("d1"), 999L), RIGHT, ctx, conn));
      assertEquals(List.of(ids.get("d3")), bob.getPortfolioDocumentIds(ids.get("pf2"), List.of(ids.get("d3"), 999L), RIGHT, ctx, conn));
      assertEquals(List.of(ids.get("d1")), bob.getAccessibleDocumentIds(ServiceLocator.getInstance().getPortfolioService()
            .getPortfolio(ids.get("pf1")), ids.get("s1"), List.of(ids.get("d1")), RIGHT, true, true, ctx, conn));
      // A document loaded from the database passes, while a document with id 999 that claims PF2
      // is refused.
      bob.verifyDocumentAccess(new FileEntryLoader(ctx, null).load(ids.get("d3"), false, conn), ctx, conn);
      WorkflDocument foreign = new WorkflDocument();
      foreign.setId(999L);
      foreign.setPortfolioId(ids.get("pf2"));
      assertRefused(403, "None of the workflow documents", () -> bob.verifyDocumentAccess(foreign, ctx, conn));

      Page carol = new Page(user("carol", 2002));
      // User 2002 signs only S3, which is not current, so PF2 is refused with the document right
      // named; PF1 is also refused, and an unknown portfolio id gives 404.
      assertRefused(403, "User 'carol' has not the data access right 'SPWorkflowDocument.getWorkflowPortfolioDocumentDetails'",
            () -> carol.getPortfolioDocumentIds(ids.get("pf2"), List.of(ids.get("d3")), RIGHT, ctx, conn));
      assertRefused(403, null, () -> carol.getPortfolioDocumentIds(ids.get("pf1"), List.of(ids.get("d1")), RIGHT, ctx, conn));
      assertRefused(404, "workflow portfolio", () -> carol.getPortfolioDocumentIds(-1L, List.of(), RIGHT, ctx, conn));

      // An external session bound to PF2 gets d4 from it; one bound to PF1 is refused on PF2.
      Page external = new Page(new ExternalSession("ext@example.com", ids.get("pf2"), 1L));
      assertEquals(List.of(ids.get("d4")), external.getPortfolioDocumentIds(ids.get("pf2"), List.of(ids.get("d4")), RIGHT, ctx, conn));
      Page elsewhere = new Page(new ExternalSession("ext@example.com", ids.get("pf1"), 1L));
      assertRefused(403, null, () -> elsewhere.getPortfolioDocumentIds(ids.get("pf2"), List.of(ids.get("d4")), RIGHT, ctx, conn));
   }

   @Test
   void stepSignerByUserGroupRoleDirectoryAndEmail() throws Exception {
      WorkflPortfolio pf = ServiceLocator.getInstance().getPortfolioService().getPortfolio(ids.get("pf2"));
      WorkflPfStep s3 = ServiceLocator.getInstance().getPfStepService().findById(ids.get("s3"));
      // bob matches by group first (not pending), then by his pending user entry, which wins
      assertEquals(ids.get("bob"), new Page(user("bob", 2001)).getStepSigner(pf, s3, false, ctx, conn).getId());
      // User 2004 has no user entry on S3 and matches through the Managers role entry.
      assertEquals(ids.get("byrole"), new Page(user("erin", 2004)).getStepSigner(pf, s3, false, ctx, conn).getId());
      WorkflPfStep s5 = ServiceLocator.getInstance().getPfStepService().findById(ids.get("s5"));
      // On S5 the same user matches through the directory entry, whose mapping leads to the
      // Managers group.
      assertEquals(ids.get("bydirectory"), new Page(user("erin", 2004)).getStepSigner(pf, s5, false, ctx, conn).getId());
      // carol's entry on S5 also names bob's group: it is still carol's alone
      assertRefused(404, "for user 'bob'", () -> new Page(user("bob", 2001)).getStepSigner(pf, s5, false, ctx, conn));
      // The session's address differs in case from the stored one and still matches, so addresses
      // are compared case-insensitively.
      assertEquals(ids.get("ext"), new Page(new ExternalSession("EXT@example.COM", pf.getId(), 1L)).getStepSigner(pf, s3, false, ctx, conn).getId());
      Page dave = new Page(user("dave", 2003));
      // User 2003 has no entry on S3; with the flag true the call still returns user 2002's entry,
      // and with false it fails with 404.
      assertEquals(ids.get("carol"), dave.getStepSigner(pf, s3, true, ctx, conn).getId());
      assertRefused(404, "for user 'dave'", () -> dave.getStepSigner(pf, s3, false, ctx, conn));
      WorkflPfStep s4 = ServiceLocator.getInstance().getPfStepService().findById(ids.get("s4"));
      // S4 has no signer entries, so even with the flag true the result is a 404.
      assertRefused(404, "Found no signer", () -> dave.getStepSigner(pf, s4, true, ctx, conn));
   }

   @Test
   void parametersNameContextPresetAndUser() throws Exception {
      Page page = new Page(user("bob", 2001));
      page.params.put("contextId", "6");
      assertEquals(6L, page.getContextId(ctx, conn));
      // With both spellings present, contextid's value 5 wins over contextId's 6.
      page.params.put("contextid", "5");
      assertEquals(5L, page.getContextId(ctx, conn));
      page.params.clear();
      // A context name is looked up among the stored contexts, and an unknown name yields null
      // rather than an error.
      page.params.put("contextname", "Sales");
      assertEquals(ids.get("context"), page.getContextId(ctx, conn));
      page.params.put("contextname", "Unknown");
      assertNull(page.getContextId(ctx, conn));
      // presetname accepts either the preset's name or its numeric id as text.
      page.params.put("presetname", "P1");
      assertEquals(ids.get("preset"), page.getPresetId(ctx, conn));
      page.params.put("presetname", String.valueOf(ids.get("preset")));
      assertEquals(ids.get("preset"), page.getPresetId(ctx, conn));
      assertEquals(2001L, page.resolveUserId(true, ctx, conn));

      // With a null user id, resolveUserId returns null when not required and 400 when required; a
      // SecSignId parameter resolves a username, and an unknown one gives 404 naming it.
      Page anonymous = new Page(new SessionContext("guest", null, 1L, Set.of()));
      assertNull(anonymous.resolveUserId(false, ctx, conn));
      assertRefused(400, null, () -> anonymous.resolveUserId(true, ctx, conn));
      anonymous.params.put("SecSignId", "bob");
      assertEquals(2001L, anonymous.resolveUserId(true, ctx, conn));
      anonymous.params.put("SecSignId", "nobody");
      assertRefused(404, "nobody", () -> anonymous.resolveUserId(false, ctx, conn));
   }

   @Test
   void actionTypesAndMaps() throws Exception {
      Page page = new Page(user("bob", 2001));
      Map<Integer, Object> types = page.getActionTypeStates(ctx, conn);
      // The map is keyed by action type number and holds 26 entries; type 1 is compared after
      // dropping null values.
      assertEquals(26, types.size());
      assertEquals(Map.of("id", 1L, "bulkpossible", false, "bulkPossible", false, "enabled", true, "available", true,
            "wflactiontypename", "1"), withoutNulls(types.get(1)));
      // licensed types stay off; the oversignature needs a timestamp server; unknown types are listed off
      for (int type : new int[] { 8, 20, 23, 7 })
         assertEquals(List.of(false, false), List.of(((Map<?, ?>) types.get(type)).get("enabled"), ((Map<?, ?>) types.get(type)).get("available")));
      // Type 19 is enabled but not available, since no timestamp server is set up.
      assertEquals(List.of(true, false), List.of(((Map<?, ?>) types.get(19)).get("enabled"), ((Map<?, ?>) types.get(19)).get("available")));

      // A setting row of 9 lock days is added next to the configuration's own 3, and the map shows
      // the setting's text value.
      update("INSERT INTO WorkflowConf (orgId, lockDays, sealKey) VALUES (1, 3, X'01')");
      update("INSERT INTO WorkflowConfSetting (workflowConfId, name, \"VALUE\") SELECT WorkflowConfId, 'lockdays', '9' FROM WorkflowConf WHERE orgId = 1");
      Map<String, Object> conf = new HashMap<>();
      page.putWorkflowConf(conf, ctx, conn);
      // A stored seal key shows only as sealexists; the key itself stays out of the map, and the
      // rollback removes both rows.
      assertEquals(List.of("9", true, false), List.of(conf.get("lockdays"), conf.get("sealexists"), conf.containsKey("sealkey")));
      conn.rollback();

      AutoSigPos pos = new AutoSigPos();
      pos.setAttribute("autoSeal", true);
      pos.setAttribute("attributes", "{\"color\":\"red\"}");
      Map<String, Object> posMap = page.buildAutoSigPosMap(pos);
      // autoSeal true becomes 1L and the unset find-all flag 0L, while the JSON attributes are
      // spread into the map, so color appears as a key.
      assertEquals(List.of(1L, 0L, "red"), List.of(posMap.get("isautoseal"), posMap.get("isfindall"), posMap.get("color")));
      WorkflPfMetaData meta = new WorkflPfMetaData();
      meta.setName("redirectUrl");
      meta.setAttribute("label", "Back");
      Map<String, Object> metaMap = WorkflowAccessBase.buildMetaDataMap(meta);
      // A meta-data entry named redirectUrl is flagged as redirect data and not as customer or app
      // data, and its label is copied.
      assertEquals(List.of("Back", true, false, false), List.of(metaMap.get("label"), metaMap.get("isredirectdata"),
            metaMap.get("iscustomerdata"), metaMap.get("isappdata")));
   }

   @Test
   void onboardingSessionsSeeOnlyAllowedPatterns() throws Exception {
      Long closed = insert("INSERT INTO WorkflDocPattern (orgId, onboardingAllowed) VALUES (1, FALSE)");
      WorkflDocument doc = new WorkflDocument();
      doc.setId(5L);
      doc.setName("a.pdf");
      doc.setPatternId(closed);
      Page bob = new Page(user("bob", 2001));
      // Outside an onboarding session the document's info is returned even though its pattern
      // disallows onboarding.
      assertEquals("a.pdf", bob.buildDocumentInfoById(doc, 2001L, ctx, conn).get("name"));
      OnboardingSession onboarding = ctx.getSessionHandler().create(12, "bob", 1L);
      try {
         assertRefused(403, "not allowed to get document information", () -> bob.buildDocumentInfoById(doc, 2001L, ctx, conn));
      } finally {
         onboarding.end();
         conn.rollback();
      }
   }

   private static Map<?, ?> withoutNulls(Object map) {
      // Copies the map and drops null values through its values view, since Map.of cannot hold
      // nulls for the equality check.
      Map<Object, Object> copy = new HashMap<>((Map<?, ?>) map);
      copy.values().removeIf(java.util.Objects::isNull);
      return copy;
   }
}
