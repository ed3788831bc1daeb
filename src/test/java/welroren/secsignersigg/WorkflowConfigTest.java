/*
 * Runs one embedded server on its own in-memory H2 database for the whole class. The tests cover
 * permission group lookup, schedule switching, configuration descriptors, SecSign ID and external
 * user lookups, permalink and signature configuration, and default e-mail patterns. Each test gets
 * its own connection and a container request bound to that connection as admin. That connection is
 * rolled back after the test, so rows written through it, directly or by services from the
 * request, do not reach later tests.
 */
package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import welroren.bo.EMailPattern;
import welroren.bo.SigAnnotType;
import welroren.bo.SigAnnotation;
import welroren.secpki.bo.RemSigHstryConf;
import welroren.secpki.bo.TrustedCA;
import welroren.user.bo.ExternalUser;
import welroren.user.bo.SignUpConf;
import welroren.user.bo.SmsProvConfig;
import welroren.user.bo.UserConfig;
import welroren.workflow.bo.WorkflowConf;

/** Permission groups, config descriptors, schedules and the small services, on a started server. */
class WorkflowConfigTest {

   /**
    * Shared by all tests; started once in start() and stopped in stop().
    */
   private static Server server;
   /**
    * Per-test connection whose uncommitted work close() discards.
    */
   private Connection conn;
   /**
    * Opened on conn, so the services resolved from it are handed the same connection whose rows
    * the test inserts and queries.
    */
   private ComponentContainer.Request request;

   @BeforeAll
   static void start() throws Exception {
      Properties settings = new Properties();
      // Port 0 lets the operating system choose a free port.
      settings.setProperty("server.port", "0");
      // The nanoTime suffix gives each run its own database name, and DB_CLOSE_DELAY=-1 keeps the
      // database alive while no connection is open, so seed data survives between the per-test
      // connections.
      settings.setProperty("jdbc.url", "jdbc:h2:mem:wftest" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
      settings.setProperty("jdbc.user", "sa");
      // groupsByEndpointAndFeature expects the workflow configuration endpoint's group to be
      // permitted with these two flags switched on.
      settings.setProperty("feature.automaticsignatureposition", "true");
      settings.setProperty("feature.secsignid", "true");
      server = Server.start(settings);
   }

   @AfterAll
   static void stop() {
      server.stop();
   }

   @BeforeEach
   void open() throws Exception {
      conn = server.getAppContext().openConnection();
      // The request runs as admin on conn, so services see the test's uncommitted rows.
      request = server.getContainer().openRequest(conn, new SessionContext("admin", 1L, 1L, Set.of()));
   }

   @AfterEach
   void close() throws Exception {
      // Rolling back before closing discards everything the test wrote on this connection.
      conn.rollback();
      conn.close();
   }

   @Test
   void groupsByEndpointAndFeature() {
      AppContext ctx = server.getAppContext();
      // The bulk signature endpoint resolves to BulkSignatureGroup, which the settings of start()
      // leave unpermitted.
      PermissionGroup bulk = PermissionGroup.findGroupByEndpoint("welroren.secsignid.rest.signatureportal.v1.Bulk.Signature");
      assertTrue(bulk instanceof BulkSignatureGroup);
      assertFalse(bulk.isPermitted(ctx));
      // the first listed group wins: getPortfolioVerificationResults is also in two later groups
      assertTrue(PermissionGroup.findGroupByEndpoint("welroren.secsignid.rest.signatureportal.v1.SPPortfolio.getPortfolioVerificationResults")
            instanceof SignaturePortalGroup);
      // An endpoint listed in no group yields null rather than a fallback group.
      assertNull(PermissionGroup.findGroupByEndpoint("welroren.secsignid.rest.v1.SealConfig.getSealConfigList"));
      PermissionGroup autoSigPos = PermissionGroup.findGroupByEndpoint(
            "welroren.secsignid.rest.signatureportal.v1.SPWorkflowConfig.getSignaturePortalWorkflowConfiguration");
      assertTrue(autoSigPos.isPermitted(ctx));
      assertTrue(new SealConfigAdminGroup().isPermitted(ctx));
      assertTrue(new SignaturePortalGroup().getExtraPins(ctx).isEmpty());
   }

   @Test
   void userConfigSwitchesSchedules() throws Exception {
      UserConfig config = new UserConfig();
      config.setOrgId(1L);
      // A positive delete-after-inactivity value with a lock value of 0 must leave only
      // InactiveProfile running for org 1, so 0 counts as switched off.
      config.setDelProfileAftrIna(30);
      config.setLockAfterInactive(0);
      request.get(ScheduleUpdater.class).updateUserConfigSchedules(config, conn);
      assertEquals(Set.of("InactiveProfile"), ScheduleRegistry.getRunningSchedules(1L));
   }

   @Test
   void seedsAddOnlyMissingRowsAtARestart() throws Exception {
      // Simulates an operator edit, a lost seed row and a renamed org; re-running the seed script
      // must restore only the missing row and keep both edits.
      conn.createStatement().execute("UPDATE OrgSchedule SET enabled = TRUE WHERE orgId = 1 AND name = 'LockInactive'");
      conn.createStatement().execute("DELETE FROM OrgSchedule WHERE orgId = 1 AND name = 'UsageHistory'");
      conn.createStatement().execute("UPDATE Org SET Name = 'Acme' WHERE OrgId = 1");
      conn.createStatement().execute("RUNSCRIPT FROM 'classpath:/data.sql'"); // as the start runs it
      ResultSet row = conn.createStatement().executeQuery("SELECT (SELECT enabled FROM OrgSchedule WHERE orgId = 1 AND"
            + " name = 'LockInactive'), (SELECT COUNT(*) FROM OrgSchedule WHERE orgId = 1), (SELECT Name FROM Org WHERE OrgId = 1)");
      assertTrue(row.next() && row.getBoolean(1));
      // 13 is the full seed count for org 1, so the deleted UsageHistory row came back and no row
      // was doubled.
      assertEquals(13, row.getInt(2));
      assertEquals("Acme", row.getString(3));
   }

   @Test
   void workflowAndHistoryConfigsSwitchSchedules() throws Exception {
      WorkflowConf conf = new WorkflowConf();
      conf.setOrgId(1L);
      // Positive delete hours and archive count switch on WorkflowDelete and WorkflowArchive.
      conf.setDeleteHours(6);
      conf.setArchiveCount(10);
      // The fixed signature image settings add no entry to the expected running set below.
      conf.getExtraData().put("fixed_signature_image_enabled", "true");
      conf.getExtraData().put("fixed_signature_images_activated_from_days", "5");
      conf.getExtraData().put("fixed_signature_images_activated_from_days_reminder", "0");
      ScheduleUpdater updater = request.get(ScheduleUpdater.class);
      updater.updateWorkflowSchedules(conf, conn);
      RemSigHstryConf history = new RemSigHstryConf();
      history.setOrgId(1L);
      history.setHistoryDays(90);
      updater.updateRemSigHistorySchedules(history, conn);
      // 90 history days add RemSigHistory, giving three running schedules for org 1.
      assertEquals(Set.of("WorkflowDelete", "WorkflowArchive", "RemSigHistory"), ScheduleRegistry.getRunningSchedules(1L));
      // an organisation without schedule rows is skipped
      history.setOrgId(2L);
      updater.updateRemSigHistorySchedules(history, conn);
      assertEquals(Set.of(), ScheduleRegistry.getRunningSchedules(2L));
   }

   @Test
   void configDescriptorsLoadDefaultAndReset() throws Exception {
      SmsProvConfig sms = new SmsProviderConfig().createDefault(7L);
      assertEquals(7L, sms.getOrgId());
      assertEquals(3L, sms.getWebSmsMaxSmsPerMsg());

      List<SigAnnotation> annotations = new SigAnnotationConfig().loadAll(1L, conn);
      // One entry per annotation type is returned on a fresh database.
      assertEquals(SigAnnotType.ALL_TYPES.length, annotations.size());
      // normalize yields a copy whose id is cleared.
      SigAnnotation copy = new SigAnnotationConfig().normalize(annotations.get(0));
      assertNull(copy.getId());

      TrustedCA ca = new TrustedCA();
      ca.setOrgId(1L);
      ca.setName("Root CA");
      DaoFactory.getDao(TrustedCaDao.class).insert(ca, conn);
      assertEquals("Root CA", new TrustCenterConfig().loadAll(1L, conn).get(0).getName());
      // The repository for org 1 sees exactly the one entry inserted above.
      assertEquals(1, new TrustCenterConfig().createRepository(1L, conn).findAll(new TrustedCA()).size());
      // an organisation without entries of its own gets copies of its tenant's
      conn.createStatement().execute("INSERT INTO Org (OrgId, Name, TenantId) VALUES (21, 'Branch', 1)");
      TrustedCA inherited = new TrustCenterConfig().createRepository(21L, conn).findFirst(new TrustedCA());
      assertEquals("Root CA", inherited.getName());
      assertEquals(21L, inherited.getOrgId());
      // The copy is rebound to org 21 and carries no id of its own.
      assertNull(inherited.getId());

      SignUpConf signUp = new SignUpConf();
      signUp.setOrgId(1L);
      signUp.setActive(true);
      DaoFactory.getDao(SignUpConfigDao.class).insert(signUp, conn);
      SignUpConfig signUpConfig = new SignUpConfig();
      assertEquals(1, signUpConfig.createRepository(1L, conn).findAll(new SignUpConf()).size());
      // With false, reset keeps the org's sign-up rows; with true, it deletes them.
      signUpConfig.reset(1L, new ConfigChange(false), conn);
      assertEquals(1, SignUpConfigDao.listByOrgId(1L, conn).size());
      signUpConfig.reset(1L, new ConfigChange(true), conn);
      assertEquals(0, SignUpConfigDao.listByOrgId(1L, conn).size());
   }

   @Test
   void trustCenterLoadFailureIsAConfigLoadException() throws Exception {
      Connection closed = server.getAppContext().openConnection();
      closed.close();
      // The closed connection makes the load fail, and that failure must surface as
      // ConfigLoadException.
      assertThrows(ConfigLoadException.class, () -> new TrustCenterConfig().loadAll(1L, closed));
   }

   @Test
   void secSignIdByUserAndName() throws Exception {
      SecSignIdProvider provider = request.get(SecSignIdProvider.class);
      assertEquals("admin", provider.getSecSignId(1L, 1L).getName());
      // An unknown user id gives null, while a known id asked for under another org raises a
      // ConflictException with the message below.
      assertNull(provider.getSecSignId(-1L, 1L));
      assertEquals("The SecSign ID SecSignID 1 (admin) belongs to a different org.",
            assertThrows(ConflictException.class, () -> provider.getSecSignId(1L, 2L)).getMessage());
      assertEquals(1L, provider.findSecSignId("admin", 1L, true, true).getUserId());
      // The boolean chooses between null and a 404 ConflictException for an unknown name; a blank
      // name is a 404 as well.
      assertNull(provider.getSecSignIdByName("nobody", 1L, false));
      assertEquals(404, assertThrows(ConflictException.class, () -> provider.getSecSignIdByName("nobody", 1L, true)).getErrorCode());
      assertEquals(404, assertThrows(ConflictException.class, () -> provider.getSecSignIdByName(" ", 1L, true)).getErrorCode());
   }

   @Test
   void externalUserByHashedName() throws Exception {
      ExternalUser user = new ExternalUser();
      user.setOrgId(1L);
      // Only the SHA-256 of the address is stored; the service is given the plain address and must
      // find it by that hash.
      user.setEmailAddressSha256(HashUtils.sha256("eve@example.com"));
      user.setUserIdId(42L);
      request.get(ExternalUserDao.class).save(user);
      ExternalUserService service = request.get(ExternalUserService.class);
      assertEquals(42L, service.getUserId("eve@example.com", 1L).getUserId());
      // Lookup is per org: org 2 gets a result whose user id is null, not a null result.
      assertNull(service.getUserId("eve@example.com", 2L).getUserId());
      // An empty address is refused with a ConflictException caused by a DatabaseException.
      assertTrue(assertThrows(ConflictException.class, () -> service.getUserId("", 1L)).getCause() instanceof DatabaseException);
   }

   @Test
   void permalinkConfWithItems() throws Exception {
      PermalinkConfService service = request.get(PermalinkConfService.class);
      PermalinkConfDto dto = new PermalinkConfDto();
      dto.setName("Onboarding");
      service.insertPermalinkConf(dto);
      assertNotNull(dto.getId());
      // A new configuration with no items and no workflow is disabled.
      assertFalse(service.getPermalinkConf(dto.getId()).isEnabled());

      PermalinkConfItemDto email = new PermalinkConfItemDto();
      email.setName("EMail");
      PermalinkConfItemDto phone = new PermalinkConfItemDto();
      phone.setName("phone");
      dto.setItems(List.of(email, phone));
      // The update is refused while the item named EMail is not mandatory, and the cause's message
      // names that rule.
      ConflictException refused = assertThrows(ConflictException.class, () -> service.updatePermalinkConf(dto.getId(), dto));
      assertTrue(refused.getCause().getMessage().contains("mandatory email"));
      email.setMandatory(true);
      service.updatePermalinkConf(dto.getId(), dto);
      // A second identical update must succeed too.
      service.updatePermalinkConf(dto.getId(), dto);

      // Setting a workflow id directly in the table is enough to make the configuration enabled.
      prepare("UPDATE PermalinkConf SET workflowId = 'wf-7' WHERE PermalinkConfId = ?", dto.getId()).execute();
      PermalinkConfDetails details = service.getPermalinkConf(dto.getId());
      assertTrue(details.isEnabled());
      assertEquals("wf-7", details.getWorkflowInfo().getWorkflowId());
      assertEquals(2, details.getConfig().getItems().size());
      // Items come back in the order given, EMail first.
      assertTrue(details.getConfig().getItems().get(0).isMandatory());
   }

   @Test
   void signatureConfigInheritedFromTenant() throws Exception {
      // Org 20 belongs to tenant 1 and has no configuration of its own; until org 1 saves one, it
      // gets null and storing credentials fails with 404.
      conn.createStatement().execute("INSERT INTO Org (OrgId, Name, TenantId) VALUES (20, 'Branch', 1)");
      SignatureConfigService service = request.get(SignatureConfigService.class);
      assertNull(service.getConfig(20L));
      assertEquals(404, assertThrows(ConflictException.class, () -> service.saveRemoteSigCredentials("cert", "pw", 20L)).getErrorCode());

      WorkflowConf conf = new WorkflowConf();
      conf.setLockDays(3);
      // saveConfig sets the id on conf, which the setting row below points to.
      service.saveConfig(conf, 1L);
      service.saveRemoteSigCredentials("cert", "pw", 20L);
      prepare("INSERT INTO WorkflowConfSetting (workflowConfId, name, \"VALUE\") VALUES (?, 'signme_anonymize_document_names', 'true')",
            conf.getId()).execute();
      WorkflowConf inherited = service.getConfig(20L);
      // Org 20 receives the tenant's configuration, same id and lock days, with the credentials
      // saved for org 20 on it.
      assertEquals(conf.getId(), inherited.getId());
      assertEquals(3, inherited.getLockDays());
      assertEquals("cert", inherited.getRemoteSigCertificate());
      assertEquals(AnonymizeSetting.ENABLED, service.getAnonymizeDocumentNames(20L));

      // Removing the tenant's configuration leaves org 20 with none and org 1's anonymize setting
      // at DISABLED.
      service.deleteConfig(conf.getId());
      assertNull(service.getConfig(20L));
      assertEquals(AnonymizeSetting.DISABLED, service.getAnonymizeDocumentNames(1L));
   }

   /**
    * Binds params in order to placeholders from index 1 and returns the statement unexecuted.
    */
   private PreparedStatement prepare(String sql, Object... params) throws Exception {
      PreparedStatement st = conn.prepareStatement(sql);
      for (int i = 0; i < params.length; i++) {
         st.setObject(i + 1, params[i]);
      }
      return st;
   }

   /**
    * Runs a one-row query and returns its first column as a long; statement and result set close
    * on return.
    */
   private long count(String sql, Object... params) throws Exception {
      try (var st = prepare(sql, params); var rs = st.executeQuery()) {
         rs.next();
         return rs.getLong(1);
      }
   }

   @Test
   void defaultEmailPatternsAtStartAndMessages() throws Exception {
      // the start made the org's default group with the _en and _de template of each type
      Long groupId = DefaultEmailGroup.getDefaultEmailGroupId(2, 1L, conn);
      // 56 is the default group's full set as created at start; later checks compare against it.
      assertEquals(56, count("SELECT COUNT(*) FROM EMailPattern WHERE groupId = ?", groupId));
      // Type 2 has one pattern per language; the one with languageId 2 has the German subject
      // asserted below.
      EMailPattern lock = DaoFactory.getDao(EMailPatternDao.class).findByTypeAndGroup(2, groupId, 1L, conn).stream()
            .filter(p -> p.getLanguageId() == 2L).findFirst().get();
      assertEquals("Ihre SecSign ID wurde gesperrt", lock.getSubject());
      assertTrue(lock.getPlainText());
      assertEquals("Ihre SecSign ID wurde gesperrt.", new String(lock.getBody(), java.nio.charset.StandardCharsets.UTF_8));
      // Language 1 of the same type gives the English subject.
      assertEquals("Your SecSign ID has been locked", DefaultEmailGroup.loadPatterns(2, 1, null, 1L, conn).get(0).getSubject());

      // buildMessage keeps the pattern's id and subject and takes the mail type from the pattern
      // type: SECSIGNID for type 2, ADMIN for type 60.
      MailSettings mail = DefaultEmailGroup.buildMessage(lock);
      assertEquals(MailSettings.Type.SECSIGNID, mail.getType());
      assertEquals(lock.getId(), mail.getEmailPatternId());
      assertEquals("Ihre SecSign ID wurde gesperrt", mail.getSubject());
      EMailPattern admin = DaoFactory.getDao(EMailPatternDao.class).findByTypeAndGroup(60, groupId, 1L, conn).get(0);
      assertEquals(MailSettings.Type.ADMIN, DefaultEmailGroup.buildMessage(admin).getType());
      // A pattern with no type or id makes buildMessage fail with DatabaseException.
      assertThrows(DatabaseException.class, () -> DefaultEmailGroup.buildMessage(new EMailPattern()));

      // a second check adds nothing and moves an ungrouped pattern into the default group
      prepare("UPDATE EMailPattern SET groupId = NULL WHERE EMailPatternId = ?", lock.getId()).execute();
      DefaultEmailGroup.checkEmailPatternsForOrg(1L, conn);
      // Still 56, so the ungrouped pattern was moved back and none was added.
      assertEquals(56, count("SELECT COUNT(*) FROM EMailPattern WHERE groupId = ?", groupId));
      // a missing language of a type is added again
      prepare("DELETE FROM EMailPattern WHERE EMailPatternId = ?", lock.getId()).execute();
      DefaultEmailGroup.checkEmailPatternsForOrg(1L, conn);
      // Exactly one again, so the removed language was recreated once.
      assertEquals(1, count("SELECT COUNT(*) FROM EMailPattern WHERE groupId = ? AND patternTypeId = 2 AND languageId = 2", groupId));
   }

   @Test
   void emailCheckStopsOnMissingPatternTypes() throws Exception {
      // Org 30 starts with no e-mail group; with one pattern type removed, the check still creates
      // the default group but adds no patterns at all.
      conn.createStatement().execute("INSERT INTO Org (OrgId, Name) VALUES (30, 'New')");
      conn.createStatement().execute("DELETE FROM EMailPttrnType WHERE EMailPttrnTypeId = 74");
      DefaultEmailGroup.checkEmailPatternsForOrg(30L, conn);
      assertEquals(1, count("SELECT COUNT(*) FROM EMailGroup WHERE orgId = 30 AND defaultGroup"));
      assertEquals(0, count("SELECT COUNT(*) FROM EMailPattern WHERE orgId = 30"));
   }
}
