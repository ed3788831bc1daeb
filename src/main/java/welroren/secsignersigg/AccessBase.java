package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.UserId;
import welroren.workflow.bo.AutoSigPos;
import welroren.workflow.bo.WorkflowConf;
import welroren.workflow.bo.WorkflowContext;

/**
 * The base of the portal pages: every handler runs only after checkPortalAccess() lets the caller
 * in (else 403). Request, session and lookup helpers for the pages.
 */
public abstract class AccessBase extends AbstractPage {

   /** Whether the caller may use the portal: one who has signed in. */
   protected boolean checkPortalAccess() {
      return session != null;
   }

   private void checkAccess() throws ConflictException {
      if (!checkPortalAccess())
         throw new ConflictException("Access to the portal is not allowed", 403);
   }

   @Override
   protected void loadData(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      checkAccess();
      super.loadData(appContext, connection);
   }

   @Override
   protected void update(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      checkAccess();
      super.update(appContext, connection);
   }

   @Override
   protected void delete(AppContext appContext, Connection connection)
         throws SQLException, DatabaseException, ConflictException {
      checkAccess();
      super.delete(appContext, connection);
   }

   /** The name of the service the page belongs to. */
   public abstract String getServiceName(AppContext appContext, Connection conn);

   /** The user the request is about; create: a missing user is an error. */
   protected abstract Long resolveUserId(boolean create, AppContext appContext, Connection conn) throws ConflictException;

   // ---- caller and request

   protected Long getCurrentUserId() {
      return session.getUserIdId();
   }

   protected Long getTenantId() {
      return getSessionTenantId();
   }

   /** Whether the caller holds the service right (a permission name). */
   protected boolean hasServiceRight(String right, AppContext appContext, Connection conn) {
      return session != null && session.hasPermission(right);
   }

   /** A value the caller's session keeps; "User" is the signed-in user's id. */
   @SuppressWarnings("unchecked")
   protected <T> T getSessionAttribute(String name) {
      return "User".equals(name) ? (T) session.getUserIdId() : appSession.get(name);
   }

   protected String getStringParam(String name) {
      return findParameter(name);
   }

   /** The first of the named request parameters that is given, or null. */
   protected String getFirstParamValue(String[] names) {
      for (String name : names) {
         String value = findParameter(name);
         if (value != null)
            return value;
      }
      return null;
   }

   /** The first of the two named parameters that is given, as a number, or null. */
   protected Long getLongParam(String name, String otherName) {
      String value = getFirstParamValue(new String[] { name, otherName });
      return StringUtils.hasText(value) ? Long.valueOf(value.trim()) : null;
   }

   protected ReaderOptions getSettingsContext() {
      return getDbContext();
   }

   // ---- errors

   protected ConflictException getMissingUserException() {
      return new ConflictException("No user given", 400);
   }

   protected ConflictException notFound(String type, Object id) {
      return new ConflictException("No " + type + " with ID '" + id + "' found", 404);
   }

   protected ConflictException createSessionError(String message) {
      return new ConflictException(message, 401);
   }

   // ---- lookups

   /** The sign-in name of the user, or null. */
   protected String getUserName(Long userId, AppContext appContext, Connection conn) throws SQLException {
      SecSignID example = new SecSignID();
      example.setAttribute("userIdId", userId);
      List<SecSignID> found = userId == null ? List.of() : new SecSignIdDao(appContext, getSettingsContext()).selectByExample(example, conn);
      return found.isEmpty() ? null : found.get(0).getUserName();
   }

   /** The user with that id, or null. */
   protected UserId loadUserId(Long userId, AppContext appContext, Connection conn) throws SQLException, ConflictException {
      try {
         return new UserIdDao(appContext, getSettingsContext()).selectById(userId, conn);
      } catch (DatabaseException e) {
         throw new ConflictException("Cannot read user " + userId, 500, e);
      }
   }

   /** The SecSign ID of that name in the caller's organisation, or null. */
   protected SecSignID findSecSignId(String name, AppContext appContext, Connection conn) throws ConflictException {
      return findUser(name, false, appContext, conn);
   }

   /** The tenant's workflow context of that name, or null. */
   protected WorkflowContext getContextByName(String name, AppContext appContext, Connection conn)
         throws SQLException, DatabaseException {
      WorkflowContext example = new WorkflowContext();
      example.setAttribute("orgId", getTenantId());
      example.setName(name);
      return ResponseReader.extractSingle(new ResponseReader<WorkflowContext>(appContext, getSettingsContext()) {
         @Override
         protected WorkflowContext createEmptyEntity() {
            return new WorkflowContext();
         }
      }.selectByExample(example, conn), "workflow context", name, false);
   }

   /** The organisation's workflow settings (the defaults if it has none). */
   protected WorkflowConf loadWorkflowConf(Long orgId, AppContext appContext, Connection conn) throws SQLException {
      WorkflowConf conf = new WorkflowConfDao(appContext, getSettingsContext()).findByOrgId(orgId, conn);
      if (conf == null) {
         conf = new WorkflowConf();
         conf.setOrgId(orgId);
      }
      return conf;
   }

   // ---- maps

   /** The workflow settings without the seal and the remote signature secrets. */
   protected Map<String, Object> buildConfMap(WorkflowConf conf) {
      Map<String, Object> map = conf.toDataMap();
      map.keySet().removeAll(Set.of("sealcertificate", "sealkey", "remotesigcertificate", "remotesigpassword"));
      return map;
   }

   /** The object's id and attributes by lower-case name. */
   protected static Map<String, Object> buildActionTypeMap(Object entry) {
      return ((LoginSettingEntity) entry).toDataMap();
   }

   /** Adds the entries of the attributes (a JSON object) to the map. */
   protected void addAutoSigPosEntries(String attributes, Map<String, Object> map) {
      if (StringUtils.hasText(attributes)) {
         try {
            map.putAll(JsonParser.parse(attributes).toMap());
         } catch (JsonParseException e) {
            Log.warn("Invalid attributes of an automatic signature position: " + attributes);
         }
      }
   }

   /**
    * What the caller may see of a document: id, names and pattern, the size and the part done if
    * given; with details whether it is signed, with signData the signature positions of its
    * pattern, with verify the name of its signed file.
    */
   protected Map<String, Object> buildDocumentInfo(FileEntry entry, List<AutoSigPos> sigData, Number size,
         Float percentage, boolean details, boolean signData, boolean verify, Long currentUserId,
         AppContext appContext, Connection conn) throws ConflictException, SQLException, DatabaseException {
      Map<String, Object> map = new java.util.LinkedHashMap<>();
      map.put("id", entry.getId());
      map.put("name", entry.getName());
      map.put("filename", entry.getOriginalFilename());
      map.put("patternid", entry.getPatternId());
      if (size != null)
         map.put("size", size);
      if (percentage != null)
         map.put("percentage", percentage);
      if (details)
         map.put("signed", entry.getSignedContent() != null);
      if (signData && sigData != null)
         map.put("signaturepositions", sigData.stream().map(LoginSettingEntity::toDataMap).toList());
      if (verify)
         map.put("signedfilename", entry.getSignedFilename());
      return map;
   }

   protected Map<String, Object> buildDocumentInfo(FileEntry entry, boolean details, Number size, boolean signData,
         Long currentUserId, AppContext appContext, Connection conn) throws ConflictException, SQLException, DatabaseException {
      return buildDocumentInfo(entry, null, size, null, details, signData, false, currentUserId, appContext, conn);
   }
}
