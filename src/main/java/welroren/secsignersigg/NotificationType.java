/*
 * Enumerates notification kinds, each carrying a tag string identical to its constant name. A
 * static block indexes every constant by tag for fromTag and assigns each one a localization key.
 * getLocalizedMessage passes that key with language and portfolio ID to LocalizationLookup, and
 * falls back to an empty string with a warning when nothing is found.
 */
package welroren.secsignersigg;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public enum NotificationType {
	REMIND_USER_ABOUT_SIGNATURE("REMIND_USER_ABOUT_SIGNATURE"),
	INFORM_SIGNER_ABOUT_SIGNATURE("INFORM_SIGNER_ABOUT_SIGNATURE"),
	INFORM_SIGNER_ABOUT_DELEGATION("INFORM_SIGNER_ABOUT_DELEGATION"),
	WORKFLOWSTATUS_CHANGED("WORKFLOWSTATUS_CHANGED"),
	WORKFLOW_EDITED("WORKFLOW_EDITED"),
	INACTIVE_PORTFOLIOS("INACTIVE_PORTFOLIOS"),
	WORKFLOW_APPROVAL_NEEDED("WORKFLOW_APPROVAL_NEEDED"),
	WAITING_FOR_PLACEHOLDERS("WAITING_FOR_PLACEHOLDERS"),
	INFORM_EXTERNAL_SIGNATURE("INFORM_EXTERNAL_SIGNATURE"),
	INFORM_EXTERNAL_ABOUT_DELEGATION("INFORM_EXTERNAL_ABOUT_DELEGATION"),
	INFORM_EXTERNAL_ABOUT_DOWNLOAD("INFORM_EXTERNAL_ABOUT_DOWNLOAD"),
	REMIND_EXTERNAL_SIGNATURE("REMIND_EXTERNAL_SIGNATURE"),
	CLOSURE("CLOSURE"),
	INFORM_STARTER_ABOUT_CREATED_NOT_STARTED_WORKFLOW("INFORM_STARTER_ABOUT_CREATED_NOT_STARTED_WORKFLOW"),
	INFORM_STARTER_ABOUT_DELETION("INFORM_STARTER_ABOUT_DELETION"),
	INFORM_STARTER_ABOUT_EID_MISMATCH("INFORM_STARTER_ABOUT_EID_MISMATCH");
	
	/**
	 * Matches the constant name for every value, so fromTag(type.tagName) returns the same
	 * constant.
	 */
	public final String tagName;
	/**
	 * Declared above the static block so it is initialized before the loop fills it; static
	 * initializers run in textual order, and moving it below the block would leave it null there.
	 */
	private static final Map<String, NotificationType> tagLookup = new HashMap<>();
	/**
	 * Maps each constant to the key passed to LocalizationLookup; all 16 constants get an entry in
	 * the static block.
	 */
	public static final Map<NotificationType, String> localizationIds = new EnumMap<>(NotificationType.class);

	NotificationType(String tagName) {
		this.tagName = tagName;
	}

	static {
		for (NotificationType type : values()) {
			tagLookup.put(type.tagName, type);
		}

		localizationIds.put(NotificationType.REMIND_USER_ABOUT_SIGNATURE, "93000016");
		localizationIds.put(NotificationType.INFORM_SIGNER_ABOUT_SIGNATURE, "93000017");
		localizationIds.put(NotificationType.INFORM_SIGNER_ABOUT_DELEGATION, "93000018");
		localizationIds.put(NotificationType.WORKFLOWSTATUS_CHANGED, "93000019");
		localizationIds.put(NotificationType.WORKFLOW_EDITED, "93000020");
		localizationIds.put(NotificationType.INACTIVE_PORTFOLIOS, "93000021");
		localizationIds.put(NotificationType.WORKFLOW_APPROVAL_NEEDED, "93000022");
		localizationIds.put(NotificationType.WAITING_FOR_PLACEHOLDERS, "93000023");
		localizationIds.put(NotificationType.INFORM_EXTERNAL_SIGNATURE, "93000024");
		localizationIds.put(NotificationType.INFORM_EXTERNAL_ABOUT_DELEGATION, "93000025");
		localizationIds.put(NotificationType.INFORM_EXTERNAL_ABOUT_DOWNLOAD, "70004752");
		localizationIds.put(NotificationType.REMIND_EXTERNAL_SIGNATURE, "93000026");
		localizationIds.put(NotificationType.CLOSURE, "93000027");
		localizationIds.put(NotificationType.INFORM_STARTER_ABOUT_DELETION, "70004753");
		localizationIds.put(NotificationType.INFORM_STARTER_ABOUT_EID_MISMATCH, "71000425");
		localizationIds.put(NotificationType.INFORM_STARTER_ABOUT_CREATED_NOT_STARTED_WORKFLOW, "70000576");
	}

	/**
	 * Exact, case-sensitive match on the tag; an unknown or null tag yields null.
	 */
	public static NotificationType fromTag(String tag) {
		return tagLookup.get(tag);
	}

	/**
	 * Liefert die lokalisierte Nachricht für einen bestimmten Tag und eine bestimmte Portfolio ID zurück.
	 *
	 * @param type is the NotificationType (see public constants of this class)
	 * @param language is the language to return the localized message in
	 * @param portfolioId is the portfolio id
	 */
	public static String getLocalizedMessage(NotificationType type, String language, Long portfolioId) {
		// A null type yields a null key, which is still passed to the lookup.
		String lookupString = NotificationType.localizationIds.get(type);
		String message = LocalizationLookup.lookup(lookupString, language, portfolioId);

		// A missing translation is logged and becomes an empty string, so callers never receive
		// null.
		if (message == null) {
			AppLogger.warn("Did not find a localized string for tag '" + lookupString +
					"' for language '" + language + "'.");
			message = "";
		}

		return message;
	}

}
