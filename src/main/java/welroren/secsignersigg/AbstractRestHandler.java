package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import welroren.workflow.bo.WorkflowConf;

/**
 * The base of the REST handlers: a page (see AbstractPage) whose path parameters may be named
 * segments ("Download", "Unfetched"...), which renders with toHtml, checks permissions with
 * requirePermission (403) and verifies the signatures of PDF documents.
 */
public abstract class AbstractRestHandler extends AbstractPage {

   /** The numbers of path parameters the handler accepts. */
   protected Set<Integer> allowedRoles = Set.of(0, 1, 2);

   private final Date requestTime = new Date();

   protected abstract Set<Integer> getAllowedRoles();

   @Override
   protected Set<Integer> getAllowedIds() {
      return getAllowedRoles();
   }

   @Override
   public StringBuilder render() {
      return toHtml();
   }

   /** The answer as HTML, or null when there is none. */
   public StringBuilder toHtml() {
      return null;
   }

   /** Whether a path parameter is the named segment (case ignored). */
   protected boolean hasPathSegment(String name) {
      for (int i = 0; i < getParameterCount(); i++) {
         if (getParameter(i).equalsIgnoreCase(name)) {
            return true;
         }
      }
      return false;
   }

   /** The path parameter after the named segment, or null. */
   protected String getPathSegmentValue(String name) {
      for (int i = 0; i + 1 < getParameterCount(); i++) {
         if (getParameter(i).equalsIgnoreCase(name)) {
            return getParameter(i + 1);
         }
      }
      return null;
   }

   protected Long getLongParameter(String name) throws ConflictException {
      String value = findParameter(name);
      try {
         return value == null || value.isEmpty() ? null : Long.valueOf(value.trim());
      } catch (NumberFormatException e) {
         throw new ConflictException("The parameter '" + name + "' is not a number: " + value, 400);
      }
   }

   /** Throws 403 unless the caller's groups hold the permission name. */
   protected void requirePermission(String permission, AppContext appContext, Connection connection)
         throws ConflictException {
      if (!hasPermission(permission, appContext, connection)) {
         throw new ConflictException("User '" + config.getUserName() + "' has not the right '"
               + permission.substring(permission.lastIndexOf('.') + 1) + "'", 403);
      }
   }

   protected Long getUserIdId() {
      return config.getUserIdId();
   }

   protected ReaderOptions getDbConfig() {
      return getDbContext();
   }

   /** When the request came in. */
   protected Date getRequestTime() {
      return requestTime;
   }

   protected ConflictException createNotFound(String type, Long id) {
      return new ConflictException(type + " with ID " + id + " not found", 404);
   }

   protected ConflictException createMissingParameter(String name) {
      return new ConflictException("The parameter '" + name + "' is missing", 400);
   }

   /** The result's entries as placeholders %key% of a pattern. */
   protected Map<String, Object> createReplacements(Map<String, Object> data) {
      Map<String, Object> replacements = new LinkedHashMap<>();
      data.forEach((key, value) -> replacements.put("%" + key + "%", value));
      return replacements;
   }

   /** The workflow settings of the user's organisation (empty settings if it has none). */
   protected WorkflowConf getWorkflowConf(Long userIdId, AppContext appContext, Connection connection) {
      try {
         WorkflowConf found = new WorkflowConfDao(appContext, getDbConfig()).findByOrgId(getOrgId(), connection);
         if (found != null) {
            return found;
         }
      } catch (java.sql.SQLException e) {
         Logger.error(e, "Cannot read the workflow settings of org " + getOrgId());
      }
      WorkflowConf empty = new WorkflowConf();
      empty.setOrgId(getOrgId());
      return empty;
   }

   /**
    * Verifies the signatures of a PDF (see PdfSignatureChecker): "sigcheckresult" (all valid),
    * "signerslist" (one map per signature) and "verificationreport" (a text report).
    */
   protected Map<String, Object> verifySignatures(Object session, Object pattern, SignatureFile file, Object locale,
         boolean withReport, Object options, boolean withLta, Long ltaOrgId, WorkflowConf conf, Connection connection) {
      return PdfSignatureChecker.verify(file, withReport);
   }
}
