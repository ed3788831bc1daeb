/*
 * Serves read-only mobile device data for the calling customer. One path parameter asks for one
 * device's details, and anything else asks for a filtered, paged list. Both paths query
 * MobileDeviceDao by example, joined on secSignIdId to the customer's SecSignIDs whose parent has
 * id 1, so other devices never appear. get stores a map in result, and render turns it into a
 * details page or a list named mobiledevices, testing the parameter count the same way get does.
 * POST and DELETE are refused.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import welroren.mobile.bo.MobileDevice;
import welroren.mobile.bo.MobileDeviceType;
import welroren.mobile.bo.SecSignID;

/**
 * REST resource for the mobile devices.
 * 
 */
public class MobileDeviceResource extends AbstractPage {
	@Override
	protected Set<Integer> getAllowedIds() {
		return allowedIds;
	}

	@Override
	protected void get(AppContext appContext, Connection con) throws ConflictException {
		// Each branch checks its own permission, so a user may be allowed the list but not the
		// details, or the reverse.
		if (getParameterCount() == 1) {
			if (!hasPermission("welroren.secsignid.rest.v2.Device.getDetails", appContext, con))
				throw new ConflictException("User '" + config.getCustomerId() + "' is not allowed to get details of mobile devices",
						403);
			try {
				result = getDeviceDetails(appContext, con);
			} catch (SQLException | DatabaseException | MobileDeviceException ex) {
				throw new ConflictException("Can't get mobile device details", 500, ex);
			}
		} else {
			if (!hasPermission("welroren.secsignid.rest.v2.Device.getList", appContext, con))
				throw new ConflictException("User '" + config.getCustomerId() + "' is not allowed to get list of mobile devices",
						403);
			try {
				result = listDevices(appContext, con);
			} catch (SQLException | DaoException ex) {
				throw new ConflictException("Can't get mobile device list", 500, ex);
			}
		}
	}

	@Override
	protected void post(AppContext appContext, Connection con) throws ConflictException {
		throw createUnsupportedOperation();
	}

	@Override
	protected void delete(AppContext appContext, Connection con) throws ConflictException {
		throw createUnsupportedOperation();
	}

	@Override
	public StringBuilder render() {
		if (getParameterCount() == 1) {
			return buildDetailsPage();
		}
		return buildList(result, "mobiledevices", true);

	}

	/**
	 * Searches the result based on the mandatory and optional filters.
	 * 
	 * @param con
	 *            the database connection to use
	 * @return a map containing the result
	 * @throws SQLException
	 *             if getting the data from the database fails
	 * @throws DaoException
	 *             if getting the data from the database fails
	 * @throws ConflictException
	 *             if the request is invalid
	 */
	private final Map<String, Object> listDevices(final AppContext appContext, Connection con)
			throws ConflictException, SQLException, DaoException {
		Logger.info("Get the list of Mobile Devices");

		MobileDevice example = new MobileDevice();
		// Each filter comes from an optional query parameter and is set on the example as found,
		// or null when absent.
		example.setDeviceModel(findParameter("deviceModel"));
		example.setSavedInTee(findBooleanParameter("savedInTEE"));
		example.setMobileDeviceTypeId(findIntParameter("mobileDeviceTypeId"));
		example.setOsVersion(findParameter("osVersion"));
		example.setAppBuild(findIntParameter("appBuild"));

		String dateCreatedBeginString = findParameter("dateCreatedBegin");
		Date dateCreatedBegin = null;
		if (null != dateCreatedBeginString) {
			try {
				dateCreatedBegin = parseDate(dateCreatedBeginString);
			} catch (ParseException ex) {
				throw new ConflictException("Could not parse the specified dateCreatedBegin date to filter mobile devices",
						400, ex);
			}
		}

		String dateCreatedEndString = findParameter("dateCreatedEnd");
		Date dateCreatedEnd = null;
		if (null != dateCreatedEndString) {
			try {
				dateCreatedEnd = parseDate(dateCreatedEndString);
			} catch (ParseException ex) {
				throw new ConflictException("Could not parse the specified dateCreatedEnd date to filter mobile devices",
						400, ex);
			}
		}

		// filter operators: 10 = between, 9 = up to the end date, 7 = from the begin date
		if (null != dateCreatedEnd) {
			if (null != dateCreatedBegin) {
				example.addDateFilter("dateCreated", 10, dateCreatedBegin, dateCreatedEnd);
			} else {
				example.addDateFilter("dateCreated", 9, dateCreatedEnd);
			}
		} else if (null != dateCreatedBegin) {
			example.addDateFilter("dateCreated", 7, dateCreatedBegin);
		}

		// Newest devices come first, and the LinkedHashMap below keeps that order in the result.
		example.setOrderBy("A.dateCreated DESC");

		SecSignID secSignIdExample = new SecSignID();
		secSignIdExample.setOrgId(getCustomerId());
		secSignIdExample.setUserName(findParameter("userName"));

		SecSignID parentSecSignIdExample = new SecSignID();
		parentSecSignIdExample.setId(1L);

		secSignIdExample.setParent(parentSecSignIdExample);

		// The join is on secSignIdId. The org filter and the optional userName filter sit on the
		// joined SecSignID.
		example.addJoin(secSignIdExample, new String[] { "secSignIdId" }, new String[] { "secSignIdId" });

		Long startIndex = findOffset();
		// Page size is fixed at 50. An offset of 100 asks for up to 50 devices starting at index
		// 100, and no offset starts at 0.
		Long maxResults = 50L;

		example.setMaxResults(maxResults);
		if (null != startIndex) {
			example.setStartIndex(startIndex);
		} else {
			example.setStartIndex(0);
		}

		MobileDeviceDao dao = DaoFactory.get(MobileDeviceDao.class);
		List<MobileDevice> devices = dao.findByExample(example, con);

		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (MobileDevice mobileDevice : devices) {
			Map<String, Object> deviceData = toMap(mobileDevice);
			// Entries are keyed by device id as a string, so the count fields added below share
			// the map with the devices.
			result.put(mobileDevice.getId().toString(), deviceData);
		}
		// Paging and ordering are cleared so the count covers every matching device, not just this
		// page.
		example.setMaxResults(0);
		example.setOrderBy(null);
		example.setStartIndex(0);
		long resultCount = dao.countByExample(example, con);

		if (isWithCounts()) {
			result.put("overallResultCount", resultCount);
			result.put("resultListMaxLen", maxResults);
			// startIndex is reported as found, so it is null when no offset was given, even though
			// the query used 0.
			result.put("resultListStartIndex", startIndex);
		}
		return result;
	}

	private final Map<String, Object> getDeviceDetails(AppContext appContext, Connection con)
			throws SQLException, ConflictException, DatabaseException, MobileDeviceException {

		// The device id is the single path parameter. A null id stops here with a
		// NullPointerException.
		final Long id = findLongParameter(0);
		Objects.requireNonNull(id, "Mobile Device ID is null");

		MobileDeviceDao dao = DaoFactory.get(MobileDeviceDao.class);
		MobileDevice example = new MobileDevice();
		example.setId(id);

		SecSignID secSignIdExample = new SecSignID();
		secSignIdExample.setOrgId(getCustomerId());

		SecSignID parentSecSignIdExample = new SecSignID();
		parentSecSignIdExample.setId(1L);

		secSignIdExample.setParent(parentSecSignIdExample);

		example.addJoin(secSignIdExample, new String[] { "secSignIdId" }, new String[] { "secSignIdId" });

		// The same org join applies, so a device belonging to another customer yields no row and
		// is answered like a missing one.
		List<MobileDevice> devices = dao.findByExample(example, con);

		// Exactly one row is required. Any other count ends in the 400 "Unknown ID" below.
		if (devices.size() == 1) {
			Map<String, Object> deviceData = toMap(devices.get(0));

			SecSignIdDao sdao = DaoFactory.get(SecSignIdDao.class);
			SecSignID secSignId = sdao.findById(devices.get(0).getSecSignIdId(), con);
			deviceData.put("username", secSignId.getUserName());

			// Stored codes are turned into their enum forms, and language falls back to an empty
			// string when unset.
			deviceData.put("mobiledevicetype", MobileDeviceType.fromCode(devices.get(0).getMobileDeviceTypeId()));

			deviceData.put("publickeytype", PublicKeyType.fromCode(devices.get(0).getPublicKeyType()));		

			if (devices.get(0).getLanguageId() != null) {
				deviceData.put("language", LanguageDao.getLanguageName(devices.get(0).getLanguageId()));
			} else {
				deviceData.put("language", "");
			}			
			
			return deviceData;
		} else {
			Logger.error("The id " + id + " is not found");
			throw new ConflictException("Unknown ID", 400);
		}

	}

	private final StringBuilder buildDetailsPage() {
		StringBuilder rep = loadPattern("pattern/pattern_mobiledevice_details.html");
		StringUtils.appendValue(rep, toJson(result), true);
		return rep;
	}
}
