/*
 * Provides the shared access checks and lookups for signature-portal workflow endpoints.
 * Subclasses call checkPortalAccess first, which refuses everything when the settings lack the
 * signature portal option. They then use checkDataAccess, verifyTemplateAccess or
 * verifyDocumentAccess to decide whether the session's user may see a template or document.
 * Template visibility draws on three lists: templates the user created (cached per user in the
 * session cache), shared templates and accessible templates, the last two selected through a
 * preset taken from the request parameters. Document checks run from getPortfolioDocumentIds into
 * getAccessibleDocumentIds, which narrows the requested document IDs for the user's current step.
 * Most other members delegate to services from ServiceLocator, turn entities into maps with
 * lower-case keys, or pick the step signer row that belongs to the session.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.bo.SecSignID;
import welroren.user.bo.UserId;
import welroren.workflow.bo.AutoSigPos;
import welroren.workflow.bo.WflPfStepSigner;
import welroren.workflow.bo.WorkflActionType;
import welroren.workflow.bo.WorkflDocPattern;
import welroren.workflow.bo.WorkflDocTmplt;
import welroren.workflow.bo.WorkflDocument;
import welroren.workflow.bo.WorkflPfMetaData;
import welroren.workflow.bo.WorkflPfStep;
import welroren.workflow.bo.WorkflPortfolio;
import welroren.workflow.bo.WorkflProtConf;
import welroren.workflow.bo.WorkflowConf;
import welroren.workflow.bo.WorkflowContext;
import welroren.workflow.bo.WorkflowPreset;
import welroren.workflow.bo.WorkflowTemplate;

public abstract class WorkflowAccessBase extends AccessBase {

	/**
	 * Puts the licence check in front of the inherited portal check; when the settings lack the
	 * signature portal option, the error is logged and false is returned without consulting the
	 * base class.
	 */
	@Override
	protected boolean checkPortalAccess() {
		if (!AppContext.getInstance().getSettings().hasSignaturePortal()) {
			Log.error(
					"No user is allowed to access the SecSign ID Server Signature Portal. Licence option is missing. Inform the administrator.");
			return false;
		}
		return super.checkPortalAccess();
	}

	/**
	 * Runs hasServiceRight unless contextRight is named in idList, and a null idList always runs
	 * it; nothing is returned, so any refusal has to come from hasServiceRight itself.
	 */
	protected void checkAccessUnlessListed(String contextRight, final List<String> idList,
			final AppContext appContext, final Connection conn) {
		if (idList == null || !idList.contains(contextRight))
			hasServiceRight(contextRight, appContext, conn);
	}

	/**
	 * Returns true at once when the user holds the service right and checkContextRight is false.
	 * Otherwise templateId must be found among the user's created templates, then the shared list
	 * (only if includeShared), then the accessible list (only if includeAccessible). Errors while
	 * loading a list are only logged and that list counts as empty, so a failed query ends in the
	 * 403 refusal rather than a database error. The method never returns false: each path returns
	 * true or throws, and with both flags false every call past the first shortcut throws.
	 */
	protected boolean checkDataAccess(Long templateId, String contextRight, boolean includeAccessible, boolean includeShared,
			boolean checkContextRight, final AppContext appContext, final Connection conn) throws ConflictException {
		if (hasServiceRight(contextRight, appContext, conn) && !checkContextRight)
			return true;
		Long currentUserId = getCurrentUserId();
		List<WorkflowTemplate> templates = null;
		try {
			templates = getUserCreatedTemplates(currentUserId, appContext, conn);
		} catch (SQLException e) {
			Log.error(e);
		}
		// The created-template list is tested in both branches, so a template the user created
		// passes under either flag.
		if (includeShared) {
			if (templates != null && templates.stream().map(BaseEntity::getId).collect(Collectors.toSet()).contains(templateId))
				return true;
			List<WorkflowTemplate> shared = null;
			try {
				shared = getSharedTemplates(currentUserId, appContext, conn);
			} catch (ConflictException | SQLException | DatabaseException e) {
				Log.error(e);
			}
			if (shared != null && shared.stream().map(BaseEntity::getId).collect(Collectors.toSet()).contains(templateId))
				return true;
		}
		if (includeAccessible) {
			if (templates != null && templates.stream().map(BaseEntity::getId).collect(Collectors.toSet()).contains(templateId))
				return true;
			List<WorkflowTemplate> accessible = null;
			try {
				accessible = getAccessibleTemplates(currentUserId, appContext, conn);
			} catch (ConflictException | SQLException | DatabaseException e) {
				Log.error(e);
			}
			if (accessible != null && accessible.stream().map(BaseEntity::getId).collect(Collectors.toSet()).contains(templateId))
				return true;
		}

		// Known prefixes are stripped for the message.
		// "welroren.secsignid.rest.signatureportal.v1.SPTemplate.getWorkflowTemplateDetails"
		// becomes "SPTemplate.getWorkflowTemplateDetails".
		contextRight = StringUtils.removePrefixes(contextRight,
				new String[] { "welroren.secsignid.rest.signatureportal.v1.",
						"welroren.secsignid.rest.v1." });
		// Status 403 marks a refusal; the user name comes from the session held by the base class.
		throw new ConflictException("User '" + session.getUserName()
				+ "' has not the data access right '" + contextRight + "'", 403);
	}

	/**
	 * Hands the decision to the access service along with both inclusion flags; appContext and
	 * conn are not passed on.
	 */
	protected boolean checkPortfolioAccess(WorkflPortfolio p, Long currentUserId, String contextRight,
			boolean includeAccessible, boolean includeShared, final AppContext appContext, final Connection conn) throws ConflictException {
		return ServiceLocator.getInstance().getAccessService().hasPortfolioAccess(p, currentUserId, contextRight, includeAccessible, includeShared);
	}

	/**
	 * Returns true without any check when contextRight is named in idList; a null idList always
	 * runs the portfolio check.
	 */
	protected boolean checkPortfolioAccessUnlessListed(WorkflPortfolio p, Long currentUserId, String contextRight,
			boolean includeAccessible, boolean includeShared, final List<String> idList, final AppContext appContext,
			final Connection conn) throws ConflictException {
		if (idList == null || !idList.contains(contextRight)) {
			return checkPortfolioAccess(p, currentUserId, contextRight, includeAccessible, includeShared, appContext,
					conn);
		} else
			return true;
	}

	/**
	 * Delegates to the access service; appContext is not passed on.
	 */
	protected boolean checkAccessForList(String contextRight, List<ServiceRight> idList, final AppContext appContext)
			throws ConflictException, SQLException, DatabaseException {
		return ServiceLocator.getInstance().getAccessService().checkAccessForList(contextRight, idList);
	}

	/**
	 * Asks getPortfolioDocumentIds for just this one document within its portfolio; access holds
	 * only when exactly one ID comes back, and any other count is a 403.
	 */
	protected void verifyDocumentAccess(@NotNull WorkflDocument workflDocument, final AppContext appContext,
			final Connection conn) throws ConflictException, SQLException, DatabaseException {
		// Fails with a NullPointerException before any database lookup.
		Objects.requireNonNull(workflDocument, "Access for document for user can not be verified. workflDocument is null");

		List<Long> portfolioDocumentIds = getPortfolioDocumentIds(workflDocument.getPortfolioId(),
				Collections.singletonList(workflDocument.getId()),
				"welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.getWorkflowPortfolioDocumentDetails",
				appContext, conn);

		// Example: a request for document 12 that comes back as [12] passes, while an empty result
		// fails here or earlier inside getAccessibleDocumentIds.
		int count = CollectionUtils.size(portfolioDocumentIds);
		if (count != 1)
			throw new ConflictException(
					"The workflow document with ID '" + workflDocument.getId() + "' is not visible and accessible.", 403);
	}

	/**
	 * First runs checkDataAccess with shared and accessible lists and checkContextRight false, so
	 * a holder of the template-details service right passes that step at once; otherwise it throws
	 * 403 unless the template is found. Then a document template without a templateId is visible
	 * only to its creator, while one with a templateId must be created by, shared with or
	 * accessible to the current user, tried in that order, and the first match returns.
	 */
	protected void verifyTemplateAccess(@NotNull WorkflDocTmplt documentTemplate, final AppContext appContext,
			final Connection conn) throws ConflictException {
		Objects.requireNonNull(documentTemplate, "Access for document for user can not be verified. documentId is null");

		String accessRight = "welroren.secsignid.rest.signatureportal.v1.SPTemplate.getWorkflowTemplateDetails";
		checkDataAccess(documentTemplate.getTemplateId(), accessRight, true, true, false, appContext, conn);

		if (documentTemplate.getTemplateId() == null) {
			// Without a parent template, ownership is the only rule: the creator ID must equal the
			// current user's ID.
			if (!documentTemplate.getCreatorId().equals(getCurrentUserId()))
				throw new ConflictException(
						"The workflow document with ID '" + documentTemplate.getId() + "' is not visible and accessible.",
						403);
		} else {
			// The created list may be served from the session cache, while the shared and
			// accessible lists each go through TemplateFilter on every call.
			if (isTemplateCreatedByUser(documentTemplate.getTemplateId(), appContext, conn)) {
				return;
			}
			if (isTemplateSharedWithUser(documentTemplate.getTemplateId(), appContext, conn)) {
				return;
			}
			if (isTemplateAssignedToUser(documentTemplate.getTemplateId(), appContext, conn)) {
				return;
			}
			throw new ConflictException("The workflow document with ID '" + documentTemplate.getId()
					+ "' is not visible and accessible for user with ID: " + getCurrentUserId(),
					403);
		}
	}

	/**
	 * Unlike checkDataAccess, these three helpers turn database failures into a ConflictException
	 * with status 500 instead of logging them, so a query error surfaces rather than becoming a
	 * refusal.
	 */
	private final boolean isTemplateCreatedByUser(@NotNull Long templateId, final AppContext appContext,
			final Connection conn) throws ConflictException {
		Objects.requireNonNull(templateId, "Access for document for user can not be verified. templateId is null");
		try {
			return getUserCreatedTemplates(getCurrentUserId(), appContext, conn).stream()
					.anyMatch(template -> template.getId().equals(templateId));
		} catch (SQLException e) {
			throw new ConflictException("Error during fetching of workflow templates from database",
					500, e);
		}
	}

	/**
	 * Looks for templateId in the shared list, which depends on the preset named in the current
	 * request.
	 */
	private final boolean isTemplateSharedWithUser(@NotNull Long templateId, final AppContext appContext,
			final Connection conn) throws ConflictException {
		Objects.requireNonNull(templateId, "Access for template for user can not be verified. templateId is null");
		try {
			return getSharedTemplates(getCurrentUserId(), appContext, conn).stream()
					.anyMatch(template -> template.getId().equals(templateId));
		} catch (SQLException | DatabaseException e) {
			throw new ConflictException("Error during fetching of workflow templates from database",
					500, e);
		}
	}

	/**
	 * Looks for templateId in the accessible list, selected by the request's preset and the
	 * tenant.
	 */
	private final boolean isTemplateAssignedToUser(@NotNull Long templateId, final AppContext appContext,
			final Connection conn) throws ConflictException {
		Objects.requireNonNull(templateId, "Access for template for user can not be verified. templateId is null");

		try {
			return getAccessibleTemplates(getCurrentUserId(), appContext, conn).stream()
					.anyMatch(template -> template.getId().equals(templateId));
		} catch (SQLException | DatabaseException e) {
			throw new ConflictException("Error during fetching of workflow templates from database",
					500, e);
		}
	}

	/**
	 * Loads the portfolio and, only when it is started and has a current step, asks the step
	 * service for the current user's current step. That step's ID, or null, chooses the branch
	 * taken in getAccessibleDocumentIds: with null, access rests on ownership or portfolio access
	 * alone. The document-details right is passed on in place of the contextRight argument.
	 */
	protected List<Long> getPortfolioDocumentIds(@NotNull Long pfId, List<Long> documentIds,
			String contextRight, final AppContext appContext, final Connection conn)
					throws SQLException, ConflictException, DatabaseException {
		Objects.requireNonNull(pfId, "Access for document for user can not be verified. portfolioId is null");

		WorkflPortfolio pf = ServiceLocator.getInstance().getPortfolioService().getPortfolio(pfId);
		Long stepId = null;
		if (BooleanUtils.isTrue(pf.isStarted()) && pf.getCurrentStepId() != null) {
			WorkflPfStep currentStep = ServiceLocator.getInstance().getPfStepService().getCurrentStep(pf, getCurrentUserId());
			stepId = currentStep != null ? currentStep.getId() : null;
		}
		return getAccessibleDocumentIds(pf, stepId, documentIds,
				"welroren.secsignid.rest.signatureportal.v1.SPWorkflowDocument.getWorkflowPortfolioDocumentDetails",
				true, true, appContext, conn);
	}
	/**
	 * Decides in stages. An unstarted portfolio that PortfolioRules deems startable returns
	 * documentIds unchanged when the user has the unstarted-workflow right on it. Without a step,
	 * owners, creators and users with portfolio access also get documentIds unchanged, and
	 * everyone else gets a 403. With a step, external sessions must belong to this portfolio and
	 * other sessions need a matching step with step access. Survivors get the IDs narrowed by
	 * PortfolioDownloader, and an empty result is again a 403.
	 */
	protected List<Long> getAccessibleDocumentIds(WorkflPortfolio pf, Long stepId, List<Long> documentIds,
			String contextRight, boolean isRead, boolean ignoreRestriction, final AppContext appContext,
			final Connection conn) throws SQLException, ConflictException, DatabaseException {
		checkPortfolioAccess(pf, getCurrentUserId(), contextRight, isRead, ignoreRestriction, appContext, conn);
		// In this shortcut and the next one the caller's list comes back as given, without
		// PortfolioDownloader filtering; requesting [7, 9] yields [7, 9].
		if (BooleanUtils.isFalse(pf.isStarted()) && PortfolioRules.isStartable(pf)
				&& checkPortfolioAccess(pf, getCurrentUserId(),
						"welroren.secsignid.rest.signatureportal.v1.SPWorkflow.getUnstartedWorkflowList", isRead,
						ignoreRestriction, appContext, conn)) {
			return documentIds;
		}
		if (stepId == null && (isPortfolioOwnedBy(pf, getCurrentUserId())
				|| hasPortfolioAccess(pf, getCurrentUserId(), appContext, conn))) {
			return documentIds;
		}
		// Built once so every refusal below throws the same 403, with the right stripped of its
		// known package prefixes.
		String message = "User '" + session.getUserName() + "' has not the data access right '"
				+ StringUtils.removePrefixes(contextRight, new String[] { "welroren.secsignid.rest.signatureportal.v1.",
						"welroren.secsignid.rest.v1." })
				+ "'";
		ConflictException ex = new ConflictException(message, 403);
		if (stepId == null) {
			throw ex;
		} else if (session instanceof ExternalSession) {
			if (!pf.getId().equals(((ExternalSession) session).getPortfolioId())) {
				throw ex;
			}
		} else {
			// Any exception in this block, including the ConflictException thrown inside it, is
			// caught, logged and replaced by the same 403.
			try {
				WorkflPfStep step = getPfStepById(stepId, appContext, conn);
				if (step == null) {
					throw ex;
				} else if (!Objects.equals(step.getPortfolioId(), pf.getId()))
					throw ex;
				else if (!hasStepAccess(pf, getCurrentUserId(), step, appContext, conn))
					throw ex;
			} catch (Exception e) {
				Log.error(e);
				throw ex;
			}
		}
		// Narrows the requested IDs to those PortfolioDownloader allows for this step and session;
		// isRead is passed through.
		List<Long> documentList = PortfolioDownloader.getDocumentIds(pf, stepId, documentIds, isRead, false,
				session, appContext, conn);
		// The 403 message lists every requested ID, not just the refused ones.
		if (documentList.isEmpty())
			throw new ConflictException(
					"None of the workflow documents with IDs '" + documentIds + "' is visible or accessible.", 403);
		return documentList;
	}

	@Override
	public String getServiceName(AppContext appContext, final Connection conn) {
		return ServiceConstants.SERVICE_NAME;
	}

	/**
	 * Loads the tenant's workflow configuration and, when param is given, copies in the conf map,
	 * then the extra data, then a sealexists flag. Later puts win, so an extra-data key equal to a
	 * conf key replaces it. Example: a conf with a seal key but no certificate gives sealexists
	 * true. The conf is returned even when param is null.
	 */
	protected WorkflowConf putWorkflowConf(Map<String, Object> param, final AppContext appContext,
			final Connection conn) throws DatabaseException, SQLException, ConflictException {
		WorkflowConf conf = loadWorkflowConf(getTenantId(), appContext, conn);
		if (param != null) {
			param.putAll(buildConfMap(conf));
			param.putAll(conf.getExtraData());
			param.put("sealexists", conf.getSealCertificate() != null || conf.getSealKey() != null);
		}
		return conf;
	}

	/**
	 * Prefers a numeric ID under either parameter spelling; only when it is absent is contextname
	 * looked up, and a blank or unknown name yields null rather than an error.
	 */
	protected Long getContextId(final AppContext appContext, final Connection conn) throws SQLException, DatabaseException {
		Long contextid = getLongParam("contextid", "contextId");
		if (contextid != null)
			return contextid;
		String contextName = getFirstParamValue(new String[] { "contextname" });
		if (StringUtils.hasText(contextName)) {
			WorkflowContext context = getContextByName(contextName, appContext, conn);
			if (context != null)
				contextid = context.getId();
		}
		return contextid;
	}

	/**
	 * Same order as getContextId. getSharedTemplates and getAccessibleTemplates use this, so
	 * template visibility depends on the request's preset parameters.
	 */
	protected Long getPresetId(final AppContext appContext, final Connection conn)
			throws SQLException, DatabaseException, ConflictException {
		Long presetid = getLongParam("presetid", "presetId");
		if (presetid != null)
			return presetid;
		String presetName = getFirstParamValue(new String[] { "presetname" });
		if (StringUtils.hasText(presetName)) {
			WorkflowPreset preset = getPresetByName(presetName, appContext, conn);
			if (preset != null)
				presetid = preset.getId();
		}
		return presetid;
	}

	/**
	 * A purely numeric name is treated as an ID: presetname "42" loads preset 42 by ID, while a
	 * non-numeric name is searched within the tenant.
	 */
	protected WorkflowPreset getPresetByName(String presetName, final AppContext appContext, final Connection conn)
			throws SQLException, DatabaseException, ConflictException {
		return StringUtils.isNumeric(presetName) ? getPresetById(Long.valueOf(presetName), appContext, conn)
				: ServiceLocator.getInstance().getPresetService().findByName(presetName, getTenantId());
	}

	/**
	 * Scoped to the current tenant.
	 */
	protected WorkflowPreset getPresetById(Long id, final AppContext appContext, final Connection conn)
			throws DatabaseException, SQLException, ConflictException {
		return ServiceLocator.getInstance().getPresetService().findById(id, getTenantId());
	}

	/**
	 * Unlike the preset and template lookups, this one takes no tenant ID.
	 */
	protected WorkflProtConf getProtConf(Long id, final AppContext appContext, final Connection conn)
			throws DatabaseException, SQLException, ConflictException {
		return ServiceLocator.getInstance().getProtConfService().findById(id);
	}

	protected WorkflowTemplate getWorkflowTemplate(Long templateId, final AppContext appContext, final Connection conn)
			throws SQLException, ConflictException {
		return ServiceLocator.getInstance().getTemplateService().findById(templateId, getTenantId());
	}

	protected WorkflPortfolio getPortfolio(Long pfId, final AppContext appContext, final Connection conn)
			throws SQLException, ConflictException {
		return ServiceLocator.getInstance().getPortfolioService().getPortfolio(pfId);
	}

	/**
	 * Wraps an SQLException in a DatabaseException whose message carries the portfolio ID;
	 * ConflictException passes through unchanged.
	 */
	protected WorkflPortfolio getPortfolioOrThrow(Long pfId, final AppContext appContext, final Connection conn)
			throws ConflictException, DatabaseException {
		try {
			return getPortfolio(pfId, appContext, conn);
		} catch (SQLException e) {
			throw new DatabaseException("Error while fetching workflow portfolio for portfolioId " + pfId
					+ " Reason: " + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * autoCreate is handed to the portfolio service unchanged.
	 */
	protected WorkflPortfolio findPortfolio(Long pfId, boolean autoCreate, final AppContext appContext,
			final Connection conn) throws SQLException, ConflictException {
		return ServiceLocator.getInstance().getPortfolioService().findPortfolio(pfId, autoCreate);
	}

	protected WorkflPfStep getPfStepById(Long stepId, final AppContext appContext, final Connection conn) throws SQLException, ConflictException {
		return ServiceLocator.getInstance().getPfStepService().findById(stepId);
	}

	protected WorkflPfStep getPfStep(Long stepId, boolean autoCreate, final AppContext appContext, final Connection conn)
			throws SQLException, ConflictException {
		return ServiceLocator.getInstance().getPfStepService().findById(stepId, autoCreate);
	}

	/**
	 * Builds a map keyed by action type ID, in the order the DAO returns the types, each value
	 * holding buildActionTypeMap's entries plus enabled, available, bulkPossible and a name
	 * resolved per service and tenant. The switch sets the two flags: some types are always on,
	 * some follow one settings flag, and one group also needs a positive action count for the
	 * tenant. Unknown IDs stay disabled and unavailable but are still included, with a debug log.
	 */
	protected Map<Integer, Object> getActionTypeStates(final AppContext appContext, final Connection conn)
			throws SQLException {
		Map<Integer, Object> allActionData = new LinkedHashMap<Integer, Object>();
		AppSettings settings = appContext.getSettings();
		// Reads every action type through the given connection rather than through a
		// ServiceLocator service.
		List<WorkflActionType> all = DaoFactory.get(WorkflowActionTypeDao.class).findAll(conn);
		String serviceName = getServiceName(appContext, conn);
		for (WorkflActionType entry : all) {
			Map<String, Object> map = buildActionTypeMap(entry);
			int id = entry.getTypeId();
			boolean bulkPossible = entry.isBulkPossible();
			boolean enabled = false;
			boolean available = false;
			switch (id) {
				case 1:
				case 2:
				case 21:
				case 26:
					enabled = true;
					available = true;
					break;
				case 3:
					enabled = true;
					available = true;
					break;
				case 4:
					enabled = true;
					available = true;
					break;
				case 5:
					enabled = true;
					available = true;
					break;
				case 8:
				case 9:
				case 17:
				case 18:
					// enabled follows the settings flag; a failing count lookup is logged and
					// leaves available false while enabled stays true. Example: enabled with count
					// 0 gives enabled true, available false; count 3 gives both true.
					enabled = settings.isEnabled();
					if (enabled) {
						try {
							long actionCount = ServiceLocator.getInstance().getActionCountService()
									.getActionCount(id, getTenantId());
							available = actionCount > 0;
						} catch (Exception e) {
							Log.error(e);
						}
					}
					break;
				case 19:
					enabled = true;
					// Enabled in every case, but available only when a timestamp server URL is
					// configured.
					available = appContext.getConfig().getOversigTimeStampServerUrl() != null;
					break;
				case 20:
					// The chained assignment gives both flags the same settings value.
					available = enabled = settings.isStamping();
					break;
				case 22:
					available = enabled = settings.isTimestamping();
					break;
				case 23:
					available = enabled = settings.isSealing();
					break;
				case 24:
					enabled = available = true;
					break;
				case 25:
					enabled = available = true;
					break;
				default:
					Log.debug("Unknown WorkflActionType found: " + id);
			}
			map.put("enabled", enabled);
			map.put("available", available);
			map.put("bulkPossible", bulkPossible);
			map.put("wflactiontypename", ActionTypeNames.getName(id, serviceName, getTenantId()));
			// A duplicate type ID from the DAO replaces the earlier value but keeps its first
			// position, as LinkedHashMap retains insertion order on re-insert.
			allActionData.put(entry.getTypeId(), map);
		}
		return allActionData;
	}

	/**
	 * A null result from the loader becomes a not-found error naming the document ID, so callers
	 * never receive null.
	 */
	protected WorkflDocument getWorkflowDocument(Long docId, boolean autoCreate, final AppContext appContext,
			final Connection conn) throws SQLException, DatabaseException, ConflictException {
		WorkflDocument fileEntry = new FileEntryLoader(appContext, getSettingsContext()).load(docId, autoCreate, conn);
		if (fileEntry == null)
			throw notFound("workflow document", docId);
		return fileEntry;
	}

	/**
	 * Null portfolio or user gives false; matching either the owner or the creator suffices.
	 * Example: owner 5, creator 8, user 8 gives true.
	 */
	protected boolean isPortfolioOwnedBy(WorkflPortfolio entry, Long userId) {
		return (entry == null || userId == null) ? false
				: BooleanUtils.isEqual(userId, entry.getOwnerId()) || BooleanUtils.isEqual(userId, entry.getCreatorId());
	}

	/**
	 * Two-argument access check on the portfolio, used by getAccessibleDocumentIds when there is
	 * no current step.
	 */
	protected boolean hasPortfolioAccess(WorkflPortfolio entry, Long userId, final AppContext appContext,
			final Connection conn) throws SQLException, DatabaseException, ConflictException {
		return ServiceLocator.getInstance().getAccessService().hasPortfolioAccess(entry, userId);
	}

	/**
	 * Step access is decided by the step service; appContext and conn are not passed on.
	 */
	protected boolean hasStepAccess(WorkflPortfolio entry, Long userId, WorkflPfStep step, final AppContext appContext,
			final Connection conn) throws SQLException, DatabaseException, ConflictException {
		return ServiceLocator.getInstance().getPfStepService().hasStepAccess(entry, userId, step);
	}

	/**
	 * Loads every signer row of the step in this portfolio and picks the one matching the session;
	 * no rows at all is a 404. Each match replaces the previous one, but a pending match stops the
	 * search, so the result is the first pending match, or else the last match. Example: rows A
	 * (matching, not pending), B (matching, pending), C (matching) return B. With no match,
	 * fallback returns the first row, otherwise a 404 names the user.
	 */
	protected WflPfStepSigner getStepSigner(final WorkflPortfolio portfolio, final WorkflPfStep step,
			boolean fallback, final AppContext appContext, final Connection conn) throws ConflictException, DatabaseException, SQLException {
		StepSignerDao signerDao = new StepSignerDao(appContext, getSettingsContext());
		List<WflPfStepSigner> stepSigners = signerDao.findSigners(step.getId(), portfolio.getId(), conn);
		if (stepSigners.isEmpty())
			throw new ConflictException(
					"Found no signer in database for workflow portfolio step with ID '" + step.getId() + "' in portfolio with ID '" + portfolio.getId() + "'.",
					404);

		WflPfStepSigner s = null;
		// Only external-type rows with an email are compared, case-insensitively, to the session's
		// email; other external rows are logged as warnings.
		if (session instanceof ExternalSession) {
			String email = ((ExternalSession) session).getEmailAddress();
			for (Iterator<WflPfStepSigner> it = stepSigners.iterator(); it.hasNext();) {
				WflPfStepSigner stepSigner = it.next();
				SignerType signerType = new SignerType(stepSigner.getSignerType().intValue());
				if (!signerType.isExternal() || stepSigner.getEmailAddress() == null)
					continue;
				else if (stepSigner.getEmailAddress().equalsIgnoreCase(email)) {
					s = stepSigner;
					if (stepSigner.isPending())
						break;
				} else {
					Log.warn("Found external signer in workflow step with ID '" + step.getId()
							+ "' but it does not match the email address from external session '" + email + "'.");
				}
			}
		} else {
			// Each row is judged by the first field set in this order: user ID, group, role,
			// directory group. A row holding another user's ID is skipped even if it also carries
			// a group or role.
			Long userId = getCurrentUserId();
			Set<Long> userGroups = null;
			for (Iterator<WflPfStepSigner> it = stepSigners.iterator(); it.hasNext();) {
				WflPfStepSigner stepSigner = it.next();
				if (stepSigner.getUserId() != null && stepSigner.getUserId().equals(userId)) {
					s = stepSigner;
					if (stepSigner.isPending())
						break;
				} else if (stepSigner.getUserId() != null) {
					continue;
				} else if (stepSigner.getGroupId() != null) {
					// Group memberships are loaded at most once per call, and only when a group
					// row is reached.
					if (userGroups == null) {
						userGroups = new GroupMembershipLoader(appContext, getSettingsContext()).loadGroups(userId, conn);
					}
					if (userGroups.contains(stepSigner.getGroupId())) {
						s = stepSigner;
						if (stepSigner.isPending())
							break;
					}
				} else if (stepSigner.getRoleId() != null) {
					if (ServiceLocator.getInstance().getSignerService().isSigner(getTenantId(), userId, stepSigner.getRoleId())) {
						s = stepSigner;
						if (stepSigner.isPending())
							break;
					}
				} else if (stepSigner.getDirectoryGroupId() != null) {
					// The directory lookup is repeated for each directory-group row; the row
					// matches when any returned entry carries a group ID equal to the row's.
					List<AzureGroupIdExtractor> userDataList = DirectoryServiceFactory.forContext(session)
							.include(DirectoryType.LDAP, 14)
							.include(DirectoryType.AZUREAD)
							.findUserData(userId, conn, false);
					if (!CollectionUtils.isEmpty(userDataList)) {
						final Long groupId = stepSigner.getDirectoryGroupId();
						if (userDataList.stream().map(AzureGroupIdExtractor::getGroupId).filter(Optional::isPresent).map(Optional::get).anyMatch(groupId::equals)) {
							s = stepSigner;
							if (stepSigner.isPending())
								break;
						}
					}
				}
			}
		}
		if (s == null) {
			// The fallback row need not belong to the current user.
			if (fallback) {
				s = stepSigners.get(0);
			} else {
				// External sessions are named by email address, others by the user name looked up
				// for the current user ID.
				String userName;
				if (session instanceof ExternalSession)
					userName = ((ExternalSession) session).getEmailAddress();
				else
					userName = getUserName(getCurrentUserId(), appContext, conn);
				throw new ConflictException(
						"Found no signer workflow step with ID '" + step.getId() + "' in portfolio with ID '" + portfolio.getId() + "' for user '" + userName
						+ "'. The user is not a signer of the step in this portfolio.", 404);
			}
		}
		return s;
	}

	/**
	 * Delegates to the step service for the given user.
	 */
	protected List<WflPfStepSigner> getStepSigners(WorkflPfStep step, Long userId, final AppContext appContext,
			final Connection conn) throws DatabaseException, SQLException, ConflictException {
		return ServiceLocator.getInstance().getPfStepService().getStepSigners(step, userId);
	}

	/**
	 * Delegates to the step service for the given portfolio, step and user.
	 */
	protected WflPfStepSigner getStepSignerForUser(WorkflPortfolio portfolio, WorkflPfStep step, Long userId,
			final AppContext appContext, final Connection conn) throws SQLException, DatabaseException, ConflictException {
		return ServiceLocator.getInstance().getPfStepService().getStepSigner(portfolio, step, userId);
	}

	/**
	 * Shared templates come from TemplateFilter using the request's preset, the session and the
	 * tenant.
	 */
	protected List<WorkflowTemplate> getSharedTemplates(Long userId, final AppContext appContext, final Connection conn)
			throws ConflictException, SQLException, DatabaseException {
		return TemplateFilter.filter(getPresetId(appContext, conn), session, getTenantId(), appContext, conn);
	}

	/**
	 * Results are cached per user under the "UserCreated" key for 1,800,000 ms; a cache hit
	 * returns the stored list as is, so templates created or deactivated meanwhile show only after
	 * expiry. The query matches the tenant, this creator, not shared, not deleted and active.
	 */
	protected List<WorkflowTemplate> getUserCreatedTemplates(Long userId, final AppContext appContext,
			final Connection conn) throws SQLException, ConflictException {
		String cacheKey = "UserCreated";
		Optional result = ServiceLocator.getInstance().getSessionCache().get(userId, cacheKey);
		if (result.isPresent()) {
			Log.debug("Found workflow templates created by user " + userId + " in session cache.");
			return (List<WorkflowTemplate>) result.get();
		}

		// The loaded user is used only in the log messages.
		UserId user = loadUserId(userId, appContext, conn);
		Log.info("Get workflow templates created by user " + user);
		WorkflowTemplate filter = new WorkflowTemplate();
		filter.setTenantId(getTenantId());
		filter.setCreatorId(userId);
		filter.setShared(Boolean.FALSE);
		filter.setDeleted(Boolean.FALSE);
		filter.setActive(Boolean.TRUE);
		List<WorkflowTemplate> templates = DaoFactory.get(WorkflowTemplateDao.class).findMatching(filter, conn);

		ServiceLocator.getInstance().getSessionCache().put(userId, cacheKey, templates, 1800000L); // half an hour

		Log.info("Found " + CollectionUtils.size(templates) + " workflow templates created by user " + user);
		return templates;
	}

	/**
	 * Same filter path as getSharedTemplates but without the session.
	 */
	protected List<WorkflowTemplate> getAccessibleTemplates(Long userId, final AppContext appContext,
			final Connection conn) throws ConflictException, SQLException, DatabaseException {
		return TemplateFilter.filter(getPresetId(appContext, conn), getTenantId(), appContext, conn);
	}

	/**
	 * Starts from buildActionTypeMap, adds the resolved label name when a label exists, and always
	 * sets the three data-kind flags to true or false from the entry's name, so clients see all
	 * three keys.
	 */
	protected static Map<String, Object> buildMetaDataMap(WorkflPfMetaData entry) throws DatabaseException {
		Map<String, Object> result = buildActionTypeMap(entry);
		if (entry.getLabel() != null) {
			result.put("label", LabelProvider.resolve(entry.getLabel()).get("name"));
		}
		if (DataTypeChecker.isRedirectData(entry.getName())) {
			result.put("isredirectdata", true);
		} else {
			result.put("isredirectdata", false);
		}
		if (DataTypeChecker.isCustomerData(entry.getName())) {
			result.put("iscustomerdata", true);
		} else {
			result.put("iscustomerdata", false);
		}
		if (DataTypeChecker.isAppData(entry.getName())) {
			result.put("isappdata", true);
		} else {
			result.put("isappdata", false);
		}
		return result;
	}

	/**
	 * Runs the onboarding check, loads the signature data for the document's pattern within the
	 * tenant, and hands both to the fuller overload.
	 */
	protected Map<String, Object> buildDocumentInfo(FileEntry entry, Number size, Float percentage, boolean details,
			boolean signData, boolean verify, Long currentUserId, final AppContext appContext, final Connection conn)
					throws ConflictException, SQLException, DatabaseException {
		checkDocumentInfoAccess(entry, appContext, conn);
		return buildDocumentInfo(entry,
				new SignatureDataLoader(appContext, getSettingsContext()).load(entry.getPatternId(), getTenantId(), conn),
				size, percentage, details, signData, verify, currentUserId, appContext, conn);
	}

	/**
	 * Same access check, then the shorter overload with fixed flags.
	 */
	protected Map<String, Object> buildDocumentInfoById(FileEntry entry, Long currentUserId, final AppContext appContext, final Connection conn)
			throws ConflictException, SQLException, DatabaseException {
		checkDocumentInfoAccess(entry, appContext, conn);
		return buildDocumentInfo(entry, false, null, false, currentUserId, appContext, conn);
	}

	/**
	 * A null session is an error. Only onboarding sessions are restricted, and only when the entry
	 * has a pattern that exists and disallows onboarding; a null entry or an unknown pattern
	 * passes.
	 */
	private final void checkDocumentInfoAccess(FileEntry entry, final AppContext appContext, final Connection conn)
			throws SQLException, DatabaseException, ConflictException {
		if (session == null)
			throw createSessionError("Cannot get document information. Session is null.");
		if (entry != null && entry.getPatternId() != null) {
			WorkflDocPattern pattern = new PatternLoader(appContext, null).findByIdWithoutTypeCheck(entry.getPatternId(), conn);
			if (pattern != null)
				if (OnboardingSession.isOnboarding(session)) {
					if (!pattern.isOnboardingAllowed())
						throw new ConflictException("The user is not allowed to get document information.", 403);
				}
		}
	}

	/**
	 * Takes the user from the session attribute "User" first, otherwise looks up the ID string
	 * from the request parameter. An unknown ID string is a not-found error; no ID at all leaves
	 * userId null, which becomes an error only when create is true.
	 */
	@Override
	protected Long resolveUserId(boolean create, final AppContext appContext, final Connection conn)
			throws ConflictException {
		Long userId = getSessionAttribute("User");
		if (userId == null) {
			String secSignId = getStringParam("SecSignId");
			if (StringUtils.hasText(secSignId)) {
				SecSignID id = findSecSignId(secSignId, appContext, conn);
				if (id == null)
					throw notFound("SecSignID", secSignId);
				userId = id.getUserId();
			}
		}
		if (userId == null && create)
			throw getMissingUserException();
		return userId;
	}

	protected static SettingsService getSettingsService() throws ConflictException {
		return ServiceLocator.getInstance().getSettingsService();
	}

	protected static PortfolioService getPortfolioService() throws ConflictException {
		return ServiceLocator.getInstance().getPortfolioService();
	}

	/**
	 * Flattens the position into a map with lower-case keys; the autoseal and findall flags become
	 * 1L or 0L, while autocompletion is stored as returned. Extra attributes are added last by
	 * addAutoSigPosEntries.
	 */
	@NotNull
	final Map<String, Object> buildAutoSigPosMap(@NotNull AutoSigPos autoSigPos) {
		Objects.requireNonNull(autoSigPos, "The provided autoSigPos must not be null.");
		Map<String, Object> map = new HashMap<>();
		map.put("id", autoSigPos.getId());
		map.put("shortname", autoSigPos.getShortName());
		map.put("searchphrase", autoSigPos.getSearchPhrase());
		map.put("xalignment", autoSigPos.getXAlignment());
		map.put("yalignment", autoSigPos.getYAlignment());
		map.put("pagemode", autoSigPos.getPageMode());
		map.put("pageindices", autoSigPos.getPageIndices());
		map.put("isautoseal", BooleanUtils.isSet(autoSigPos.getAutoSeal()) ? 1L : 0L);
		map.put("priorityindex", autoSigPos.getPriorityIndex());
		map.put("wflactiontypeid", autoSigPos.getActionTypeId());
		map.put("signername", autoSigPos.getSignerName());
		map.put("templateid", autoSigPos.getTemplateId());
		map.put("workflowstepid", autoSigPos.getWorkflowStepId());
		map.put("teasertext", autoSigPos.getTeaserText());
		map.put("isautocompletion", autoSigPos.getAutoCompletion());
		map.put("isfindall", BooleanUtils.isSet(autoSigPos.getFindAll()) ? 1L : 0L);
		addAutoSigPosEntries(autoSigPos.getAttributes(), map);
		return map;
	}

}
