/*
 * Serves REST requests for archive portfolios, which are stored snapshots of a workflow
 * portfolio's documents together with their signature verification results. The handle methods
 * route on the number and names of path segments and on request parameters, check permissions, and
 * then call a private helper. Each helper works through DAOs on the connection it is given and
 * returns a map, which is stored in the inherited result field and rendered by toHtml.
 * checkPortfolioAccess guards every load of a single portfolio that belongs to another user. The
 * fetch count is shared state: a download increments it, MakeAvailable resets it to 0, and
 * ProcessedStatus can raise it from 0 to 1.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import welroren.archive.bo.ArchDocument;
import welroren.archive.bo.ArchPortfolio;
import welroren.workflow.bo.WorkflowConf;

public class ArchPortfolioRestHandler extends AbstractRestHandler {
	
	@Override
	protected Set<Integer> getAllowedRoles() {
		return allowedRoles;
	}
	
	@Override
	protected void handleGet(AppContext ctx, Connection conn) throws SQLException, DatabaseException, ConflictException {
		
		// Routes on the path. No segments gives the list, one plain segment gives details,
		// Download needs exactly two segments, and any other path first needs the archive
		// permission and then must be Unfetched.
		if(getPathParamCount() == 0) {
			result = getPortfolioList(ctx, conn);
		} else if(getPathParamCount() == 1 && !hasPathSegment("Download") && !hasPathSegment("Unfetched")) {
			// With a single segment, that segment is the portfolio ID.
			final Long portfolioId = getPathParamAsLong(0);
			try {
				result = getPortfolioDetails(portfolioId, ctx, conn);
			} catch (final JsonParseException ex) {
				throw internalErrorException("Cannot parse signatures JSON of ArchPortfolio with ID " + portfolioId, ex);
			}
		} else if(hasPathSegment("Download")) {
			if (getPathParamCount() == 2) {
				// The ID is the second segment, so a path such as Download/42 downloads portfolio
				// 42.
				result = downloadArchive(getPathParamAsLong(1), ctx, conn);
			} else {
				throw invalidPathException();
			}
		} else {
			// The permission is demanded before Unfetched is checked, so a caller without it is
			// refused even when the path is invalid.
			this.requirePermission("welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.getPortfolioArchive", ctx, conn);
			if(hasPathSegment("Unfetched")) {
				try {
					result = getUnfetchedPortfolios(ctx, conn);
				} catch (final JsonParseException ex) {
					throw internalErrorException("Cannot parse signatures JSON of ArchPortfolio", ex);
				}
			} else {
				throw invalidPathException();
			}
		}
	}
	
	@Override
	protected void handlePost(AppContext ctx, Connection conn) throws SQLException, DatabaseException, ConflictException {
		
		// When both parameters are present this branch wins, whatever the path is.
		if(hasParameter("portfolioId") && hasParameter("fileId")) {
			this.requirePermission("welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.createPortfolioArchive", ctx, conn);
			final Long portfolioId = getLongParameter("portfolioId");
			// The ID of the new archive portfolio is returned so the client can refer to it later.
			final Long archivePortfolioId = createArchive(findParameter("fileId"), portfolioId, getLongParameter("ltaorgid"), ctx, conn);
			result.put("archivePortfolioId", archivePortfolioId); // return ID in successful response
		} else if(getPathParamCount() == 2 && hasPathSegment("ProcessedStatus")) {
			this.requirePermission("welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.updatePortfolioArchiveProcessedStatus", ctx, conn);
			final Long portfolioId = getPathParamAsLong(0);
			try {
				result = updateProcessedStatus(portfolioId, ctx, conn);
			} catch (final JsonParseException ex) {
				throw internalErrorException("Cannot parse signatures JSON of ArchPortfolio with ID " + portfolioId, ex);
			}
		} else if(getPathParamCount() == 2 && hasPathSegment("MakeAvailable")) {
			this.requirePermission("welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.makePortfolioArchiveAvailable", ctx, conn);
			final Long portfolioId = getPathParamAsLong(0);
			final String fileId = findParameter("fileId");
			try {
				result = makePortfolioAvailable(portfolioId, fileId, ctx, conn);
			} catch (final JsonParseException ex) {
				throw internalErrorException("Cannot parse signatures JSON of ArchPortfolio with ID " + portfolioId, ex);
			}
		} else {
			// Reached for any POST that matches none of the three forms, including a malformed
			// ProcessedStatus or MakeAvailable path.
			throw badRequestException("The parameters 'portfolioId' and 'fileId' need to be provided.", null);
		}
	}
	
	@Override
	protected void handleDelete(AppContext ctx, Connection conn) throws ConflictException {
		// Archive portfolios cannot be deleted through this handler, whatever the path.
		throw methodNotAllowedException();
	}

	@Override
	public StringBuilder toHtml() {
		
		final StringBuilder sb = new StringBuilder();
		
		// One path segment means a details result, which goes into the details HTML pattern; the
		// documents list is embedded as JSON. Any other result is rendered as a list.
		if(getPathParamCount() == 1) {
			sb.append(loadPattern("pattern/pattern_archive_portfolio_details.html"));
			final Map<String,Object> repl = createReplacements(result);
			repl.put("%documents%", JsonMapper.toJson(result.get("documents")));
			StringUtils.replacePlaceholders(sb, repl, false);
		} else {
			sb.append(buildList(result, "archive_portfolio", true));
		}
		
		return sb;
	}
	
	//--------------------- Helpers ------------------------------------------------------------------------------------
	
	private final Long createArchive(final String fileId, final Long portfolioId, final Long ltaOrgId, final AppContext ctx, final Connection conn) throws ConflictException, DatabaseException, SQLException {
		
		// Loaded once before the loop and passed to every signature verification.
		final WorkflowConf wfc = getWorkflowConf(getUserIdId(), ctx, conn);
		final FileEntryLoader fel = new FileEntryLoader(ctx, getDbConfig());
		
		try {
			// Each file entry of the workflow portfolio becomes one archive document.
			final List<FileEntry> fileEntryList = fel.loadByPortfolio(portfolioId, true, conn);
			
			final List<ArchDocument> docList = new ArrayList<ArchDocument>();
			
			for(final FileEntry fe : fileEntryList) {
				final ArchDocument arcDoc = new ArchDocument();
				arcDoc.setWorkflDocumentId(fe.getId());
				// The signed content is preferred. For example, an entry with signed content is
				// archived under its signed filename. An entry without signed content uses its
				// original filename if that is not empty, and otherwise its filename.
				final byte[] filecontent = fe.getSignedContent() != null ? fe.getSignedContent() : fe.getContent();
				String filename;
				if(fe.getSignedContent() != null) {
					filename = fe.getSignedFilename();
				} else {
					filename = StringUtils.isNotEmpty(fe.getOriginalFilename()) ? fe.getOriginalFilename() : fe.getFilename();
				}
				arcDoc.setDocumentName(filename);
				arcDoc.setDocument(filecontent);
				
				SignatureFile sigFile = null;
				
				// Check if PDF:
				if(StringUtils.hasContent(filecontent) && PdfDetector.isPdf(filecontent)) {
					sigFile = new SignatureFile(filecontent, filename);
				}
				
				if(sigFile != null) {
					final Map<String,Object> verRes = verifySignatures(null, null, sigFile, null, true, null, false, ltaOrgId, wfc, conn);
					// A missing check result counts as invalid signatures.
					final Boolean sigCheckResult = (Boolean)verRes.getOrDefault("sigcheckresult", Boolean.FALSE);
					// Add verification result:
					arcDoc.setHasSignature(Boolean.TRUE);
					arcDoc.setSignaturesValid(sigCheckResult);
					// Add signer data:
					final List<Map<String,Object>> signerData = verRes.containsKey("signerslist") ? MapUtils.getList(verRes, "signerslist") : new ArrayList<Map<String,Object>>();
					// Strips report and organisation entries from each signer map, so only the
					// signer data is stored in the signatures JSON.
					for(final Map<String,Object> sigData : signerData) {
						sigData.remove("reportname");   // remove label
						sigData.remove("reportsize");   // remove label
						sigData.remove("report");       // remove label
						sigData.remove("localizedsigcerterrorcheckmsg"); // remove label
						sigData.remove("ltaorgid");     // remove label
						sigData.remove("ltaentryexists");
					}
					arcDoc.setSignatures(JsonMapper.toJson(signerData).getBytes(StandardCharsets.UTF_8));
					// Add verification report if available:
					if(verRes.containsKey("verificationreport")) {
						// A verification report is attached only when the verifier returned one.
						arcDoc.setValidationRepDoc((byte[])verRes.get("verificationreport"));
					}
				}
				
				docList.add(arcDoc);
			}
			
			// Create ArchPortfolio entry:
			final ArchPortfolioDao dao = new ArchPortfolioDao(ctx, getDbConfig());
			
			final ArchDocumentDao arcDocDao = new ArchDocumentDao(ctx, getDbConfig());
			
			final ArchPortfolio archPortfolio = new ArchPortfolio();
			archPortfolio.setApiVersion("V1");
			archPortfolio.setWorkflPortfolioId(portfolioId);
			archPortfolio.setDateCreated(getRequestTime());
			archPortfolio.setUserId(getUserIdId());
			archPortfolio.setOrgId(getOrgId());
			archPortfolio.setFileId(fileId);
			archPortfolio.setFetchCount(0L);
			// Add entry:
			dao.insert(archPortfolio, conn, true);
			
			// Set portfolio Id in documents:
			for(final ArchDocument arcDoc : docList) {
				// This runs after the insert because the portfolio ID is read from the entry once
				// it has been inserted.
				arcDoc.setPortfolioId(archPortfolio.getId());
			}
			// Add document entries:
			arcDocDao.insertAll(docList, conn);
			
			return archPortfolio.getId();
			
		} catch (final Exception ex) {
			// Every failure in this block, including verification errors and conflicts, is
			// reported as an internal error naming the portfolio.
			throw internalErrorException("Cannot create archive for the portfolio with ID '" + portfolioId + "'", ex);
		}
	}
	
	private final Map<String,Object> updateProcessedStatus(final Long portfolioId, final AppContext ctx, final Connection conn) throws JsonParseException, DatabaseException, SQLException, ConflictException {
		
		final ArchPortfolioDao dao = new ArchPortfolioDao(ctx, getDbConfig());
		
		// The entry is loaded for update, so it is read and rewritten in the same step before
		// details are reloaded.
		final ArchPortfolio ap = dao.loadForUpdate(portfolioId, conn);
		if(ap != null) {
			final Boolean success    = findBooleanParameter("success");
			final String message   = findParameter("message");
			
			// The success parameter is required. The message is optional and is stored as given,
			// even when it is null.
			if(success != null) {
				
				// Update processed status:
				ap.setDateChanged(getRequestTime());
				ap.setProcessedStatus(success);
				ap.setProcessedStatusMsg(message);
				
				// Update fetch count in case transfer was forced:
				final Boolean forceFetched = findBooleanParameter("forceFetched");
				// A forced transfer counts as fetched. A count of 0 becomes 1, while a count of 3
				// stays 3.
				if(Boolean.TRUE.equals(forceFetched) && BooleanUtils.isEqual(ap.getFetchCount(), 0L)) {
					ap.setFetchCount(1L);
				}
				
				// Update entry:
				try {
					// A failed update is an internal error, so the caller is not shown the stored
					// state as if the new one had been saved.
					dao.update(ap, conn);
				} catch (final DaoException | DatabaseException | SQLException ex) {
					throw internalErrorException("Cannot set processed status of archive portfolio with ID " + ap.getId(), ex);
				}
				
				// Return updated portfolio details:
				return getPortfolioDetails(portfolioId, ctx, conn);
				
			} else {
				throw createMissingParameter("success");
			}
		} else {
			// A missing entry is reported as not found only after loading; the success parameter
			// is not checked first.
			throw createNotFound("ArchPortfolio", portfolioId);
		}
	}
	
	private final Map<String,Object> downloadArchive(final Long portfolioId, final AppContext ctx, final Connection conn) throws ConflictException, SQLException {
		
		final Map<String,Object> res = new HashMap<String,Object>();
		
		final ArchPortfolioDao dao = new ArchPortfolioDao(ctx, getDbConfig());
		
		// Get ArchPortfolio entry, fail fast if not found:
		ArchPortfolio ap = null;
		// A database error on load is an internal error; only a missing entry is not found.
		try {
			ap = dao.load(portfolioId, conn);
		} catch (DatabaseException ex) {
			throw internalErrorException("Cannot get ArchPortfolio with ID " + portfolioId, ex);
		}
		if(ap != null) {
			// A portfolio owned by someone else needs the archive permission before anything is
			// built.
			this.checkPortfolioAccess(ap, ctx, conn);
		} else {
			throw createNotFound("ArchPortfolio", portfolioId);
		}
		
		// Check if filenames shall be saved with replaced unsafe chars:
		// NOTE: this is set by default, but we provide option to change that...
		boolean replaceUnsafeFilenameChars = true;
		// A path segment takes precedence over a parameter. Boolean.parseBoolean returns true only
		// for "true" in any letter case, so a value such as "yes" turns replacement off.
		if(this.hasPathSegment("ReplaceUnsafeFilenameChars")) {
			replaceUnsafeFilenameChars = Boolean.parseBoolean(this.getPathSegmentValue("ReplaceUnsafeFilenameChars"));
		} else if(this.hasParameter("ReplaceUnsafeFilenameChars")) {
			replaceUnsafeFilenameChars = Boolean.parseBoolean(this.findParameter("ReplaceUnsafeFilenameChars"));
		}
		
		// Fill the available data:
		final SignatureFile sigFile = PortfolioDownloader.createDownload(ap, replaceUnsafeFilenameChars, ctx, conn);
		
		// Determine if the fetch count shall be updated (default yes, can be deactivated by argument value)
		final Boolean updateFetchCount = findBooleanParameter("updateFetchCount");
		// The count changes only when updateFetchCount is absent or true and the caller holds the
		// archive permission. A fetch count of 2 then becomes 3.
		if((updateFetchCount == null || updateFetchCount)
				&& this.checkPermission("welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.getPortfolioArchive", ctx, conn)) {
			// Update fetch count:
			ap.setDateChanged(getRequestTime());
			ap.setFetchCount(BooleanUtils.increment(ap.getFetchCount()));
			try {
				dao.update(ap, conn);
			} catch (final DaoException | DatabaseException | SQLException ex) {
				// A failed count update is only logged; the download is still returned.
				Logger.error(ex, "Cannot update fetch count of ArchPortfolio with ID " + ap.getId());
			}
		}
		
		res.put("download", sigFile);
		return res;
	}
	
	private final Map<String,Object> getPortfolioDetails(final Long portfolioId, final AppContext ctx, final Connection conn) throws SQLException, ConflictException, DatabaseException, JsonParseException {
		
		final ArchPortfolioDao dao = new ArchPortfolioDao(ctx, getDbConfig());
		final ArchDocumentDao arcDocDao = new ArchDocumentDao(ctx, getDbConfig());
		final UserDao userDao = new UserDao(ctx, getDbConfig());
		
		// Loads the entry and checks access before any details are gathered.
		final ArchPortfolio ap = dao.load(portfolioId, conn);
		if(ap != null) {
			this.checkPortfolioAccess(ap, ctx, conn);
		} else {
			throw createNotFound("ArchPortfolio", portfolioId);
		}
		
		// Get details of entry:
		final Map<String,Object> ap_data = toDataMap(ap);
		// Add fetch count:
		ap_data.put("fetchcount", BooleanUtils.defaultIfNull(ap.getFetchCount(), 0L)); 
		// Add user data:
		final Long ap_user_id = Long.valueOf(ap_data.get("useridid").toString());
		ap_data.remove("useridid");
		final Map<String,Object> user_data = new HashMap<String,Object>();
		user_data.put("id", ap_user_id);
		try {
			user_data.put("email", userDao.getEmail(ap_user_id, conn));
		} catch (final DatabaseException ex) {
			// Without the email the user object still carries the id, and the request continues.
			Logger.warn("Cannot get email of UserId with ID " + ap_user_id + ": " + ex.getMessage());
		}
		ap_data.put("user", user_data);
		
		// Get all documents that belong to the achive portfolio:
		final List<Map<String,Object>> documents = new ArrayList<Map<String,Object>>();
		// Each archive document is turned into a data map and has internal data removed before it
		// is listed.
		for(final ArchDocument ad : arcDocDao.listByPortfolio(ap.getId(), false, true, conn)) {
			final Map<String,Object> ad_details = toDataMap(ad);
			// add "hassignature" property:
			final boolean hassig = BooleanUtils.isTrue(ad.getHasSignature());
			ad_details.put("hassignature", hassig);
			// Add signatures without internal entries:
			if(hassig) {
				// Signers are read from the "array" key of the parsed JSON. Entries with a
				// non-null INTERNAL key are dropped; if the key is absent, signatures is set to
				// null.
				final Map<String,Object> arc_data = JsonParser.parse(ad.getSignatures()).toMap();
				final List<Object> sigstatus_arr = (List<Object>)arc_data.get("array");
				if(sigstatus_arr != null) {
					sigstatus_arr.removeIf(o -> (o instanceof Map && ((Map<?,?>)o).get("INTERNAL") != null));
				}
				ad_details.put("signatures", sigstatus_arr);
			}
			// Remove archportfolioid from output:
			ad_details.remove("archportfolioid");
			// Do not display signaturesvalid if hassignature is false:
			if(ad_details.get("hassignature").equals(Boolean.FALSE)) {
				// Documents without a signature are shown without a validity flag.
				ad_details.remove("signaturesvalid");
			}
			// Add to portfolio documents list:
			documents.add(ad_details);
		}
		ap_data.put("documents", documents);
		
		return ap_data;
	}
	
	private final Map<String,Object> getUnfetchedPortfolios(final AppContext ctx, final Connection conn) throws SQLException, DatabaseException, ConflictException, JsonParseException {
		
		final ArchPortfolioDao dao = new ArchPortfolioDao(ctx, getDbConfig());
		// Lists the unfetched entries for the user that getUserIdId returns.
		final List<ArchPortfolio> ap_list = dao.listUnfetched(getUserIdId(), conn);
		
		final List<Map<String,Object>> unfetchedList = new ArrayList<Map<String,Object>>();
		for(final ArchPortfolio ap : ap_list) {
			// Each entry is reloaded and access-checked through getPortfolioDetails. One
			// unreadable signatures JSON fails the whole list.
			final Map<String,Object> ap_details = getPortfolioDetails(ap.getId(), ctx, conn);
			unfetchedList.add(ap_details);
		}
		
		final Map<String,Object> unfetched_data = new HashMap<String,Object>();
		unfetched_data.put("unfetched", unfetchedList);
		
		return unfetched_data;
	}
	
	private final Map<String,Object> getPortfolioList(final AppContext ctx, final Connection conn) throws SQLException, DatabaseException {
		
		final ArchPortfolioDao dao = new ArchPortfolioDao(ctx, getDbConfig());
		
		final List<ArchPortfolio> apList;
		// Holders of the archive permission get the list for getUserIdId; everyone else gets the
		// list for currentUser.getUserIdId.
		if(this.checkPermission("welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.getPortfolioArchive", ctx, conn)) {
			apList = dao.listByUserIdId(getUserIdId(), conn);
		} else {
			apList = dao.listByUserIdId(currentUser.getUserIdId(), conn);
		}
		
		// A LinkedHashMap keeps the DAO's order, and each portfolio is keyed by its ID as a
		// string.
		final Map<String,Object> portfolios = new LinkedHashMap<String,Object>();
		for(final ArchPortfolio ap : apList) {
			portfolios.put(ap.getId().toString(), ap);
		}
		
		return portfolios;
	}
	
	private final Map<String,Object> makePortfolioAvailable(final Long portfolioId, final String fileId, final AppContext ctx, final Connection conn) throws JsonParseException, ConflictException, DatabaseException, SQLException {
		
		final ArchPortfolioDao dao = new ArchPortfolioDao(ctx, getDbConfig());
		final ArchDocumentDao arcDocDao = new ArchDocumentDao(ctx, getDbConfig());
		
		// Not found and access failures are raised before the missing fileId is checked.
		final ArchPortfolio ap = dao.loadForUpdate(portfolioId, conn);
		if(ap != null) {
			this.checkPortfolioAccess(ap, ctx, conn);
		} else {
			throw createNotFound("ArchPortfolio", portfolioId);
		}
		
		if(fileId == null) {
			throw new ConflictException("Cannot make archive portfolio available: fileId needs to be specified.");
		}
		
		// Update archive portfolio entry:
		ap.setDateChanged(getRequestTime());
		ap.setFileId(fileId);
		// Resets the portfolio to a fresh, unfetched state with no processed status. addNullFields
		// marks both status fields, so their nulls are included in the update.
		ap.setFetchCount(0L);
		ap.setProcessedStatus(null);
		ap.setProcessedStatusMsg(null);
		ap.addNullFields("processedStatus", "processedStatusMsg"); // reset processed status
		try {
			dao.update(ap, conn);
		} catch (final DaoException ex) {
			throw internalErrorException("Cannot update archive portfolio with ID '" + ap.getId() + "'", ex);
		}
		
		// Update archive document entries:
		for(final ArchDocument ad : arcDocDao.listByPortfolio(portfolioId, false, false, conn)) {
			// Reset fetch count of document:
			try {
				// The fetch count of each document is also reset to 0. The first failure stops the
				// loop with an internal error.
				arcDocDao.updateFetchCount(ad, 0L, conn);
			} catch (final DaoException ex) {
				throw internalErrorException("Cannot update archive document with ID '" + ad.getId() + "'", ex);
			}
		}
		
		// Return new (updated) portfolio details:
		return getPortfolioDetails(portfolioId, ctx, conn);
	}
	
	/**
	 * Checks the permission to read archive portfolios if the portfolio does not belong to the current user.
	 */
	private final void checkPortfolioAccess(final ArchPortfolio ap, final AppContext ctx, final Connection conn) throws ConflictException {
		// Compares numeric values; comparing two Long objects with != would compare references
		// instead.
		if(ap.getUserId().longValue() != currentUser.getUserIdId().longValue()) {
			this.requirePermission("welroren.secsignid.rest.signatureportal.v1.SPArchive.Portfolio.getPortfolioArchive", ctx, conn);
		}
	}

}
