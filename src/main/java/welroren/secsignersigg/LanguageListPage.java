package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import welroren.bo.Language;

/**
 * Read-only page that lists languages in dataMap, keyed by language code. Update and delete are
 * always rejected.
 */
public class LanguageListPage extends AbstractPage {

	/**
	 * validate access id
	 * @return accessIds
	 */
	@Override
	protected Set<Integer> getAccessIds() {
		return commonAccessIds;
	}

	/**
	 * load language list
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws SQLException thrown exception
	 */
	@Override
	protected void loadData(AppContext appContext, Connection connection)
			throws SQLException {
		// Initialize DAO instance
		LanguageDao languageDao = new LanguageDao(appContext,
				getDbContext());
		// Holds either the per-code query results or the full list.
		List<Language> list;
		if (hasIdParameter()) {
			// Get language codes array from the ID parameter
			String[] languageCodeList = getStringIds(0);
			list = new ArrayList<Language>();
			// Codes longer than two characters are cut to their first two, so "en-US" and "en"
			// both query "en". Results for all requested codes are appended to one list.
			for (String code : languageCodeList) {
				// If code is longer than two characters, shorten it
				if (code.length() > 2) {
					// Cut only first 2 letters for normal format
					code = code.substring(0, 2);
				}
				Language languageQbe = new Language();
				languageQbe.setCode(code);
				list.addAll(
						languageDao.findByExample(languageQbe, connection));
			}
		} else {
			// All languages
			list = languageDao.findAll(connection);
		}
		// dataMap is keyed by code, so a code requested twice, or a truncated code equal to
		// another one, leaves a single entry; the later entry replaces the earlier one.
		for (Language languageBean : list) {
			// Add data to list
			dataMap.put(
					languageBean.getCode(),
					toDataMap(languageBean));
		}
	}

	/**
	 * not implemented
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws ConflictException thrown exception
	 */
	@Override
	protected void update(AppContext appContext, Connection connection)
			throws ConflictException {
		throw notSupported();
	}

	/**
	 * not implemented
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws ConflictException thrown exception
	 */
	@Override
	protected void delete(AppContext appContext, Connection connection)
			throws ConflictException {
		throw notSupported();
	}
}
