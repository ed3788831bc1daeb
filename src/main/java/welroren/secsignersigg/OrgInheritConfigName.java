/*
 * Lists the configuration kinds an organization can inherit, and binds each kind to the string
 * name stored or exchanged for it. toString returns that name. fromName and isKnownName map a name
 * back to its constant through a map that is built from values() on first use.
 */
package welroren.secsignersigg;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public enum OrgInheritConfigName {

	SIGNUP_CONFIG("SignUpConf"),

	/**
	 * Identification profile configuration
	 */
	IDPROFILE_CONFIG("IdProfileConf"),

	USER_CONFIG("UserConfig"),

	/**
	 * Configuration related to SoftSignUnit
	 */
	SOFT_SIGNUNIT_CONFIG("SoftSignUnit"),

	/**
	 * list of known trustcenter
	 */
	TRUSTCENTER_CONFIG("Trustcenter"),

	REMOTE_SIGNATURE_RPOVIDER_CONFIG("RemoteSigProv"),

	REMOTE_SIG_SIGNATURE_CONFIG("RemoteSigAndSignatureConf"),

	WORKFLOW_CONFIG("WorkflowConfig"),

	WORKFLOW_PROTOCOL_CONFIG("WorkflowProtocolConfig"),


	WORKFLOW_PRESET_CONFIG("WorkflowPresetConfig"),

	SIGNATURE_ANNOTATION_CONFIG("SignatureAnnotationConfig"),



	/**
	 * configuration for stripe payment
	 */
	STRIPE_CONFIG("StripeConfig"),


	SMS_PROVIDER_CONFIG("SmsProviderConfig"),


	CONTACT_DIR_CONFIG("ContactDirConfig"),


	SAML_IDP_CONFIG("SAMLIdPConfig"),

	OIDC_IDP_CONFIG("OIDCIdPConfig"),
	;

	@NotNull
	private final String configName;

	/**
	 * Filled on the first lookup and reused afterwards. The keys are config names, so if two
	 * constants shared a name, only the later one would remain.
	 */
	private static Map<String, OrgInheritConfigName> nameLookup;

	OrgInheritConfigName(@NotNull String configName) {
		this.configName = configName;
	}

	@NotNull
	public String getConfigName() {
		return configName;
	}

	@Override
	public String toString() {
		return configName;
	}

	@NotNull
	public static OrgInheritConfigName fromName(@NotNull String pConfigName) {

		final Map<String, OrgInheritConfigName> lookup = getNameLookup();
		final OrgInheritConfigName configName = lookup.get(pConfigName);
		// Lookup is case-sensitive, so an unknown name fails here instead of returning null; for
		// example "signupconf" does not match "SignUpConf".
		if (configName == null) {
			throw new IllegalArgumentException("No OrgInheritConfigName exists for name " + pConfigName);
		}

		return configName;
	}

	public static boolean isKnownName(String pConfigName) {
		final Map<String, OrgInheritConfigName> lookup = getNameLookup();
		// Unlike fromName, this never throws: a null name simply yields false.
		return lookup.containsKey(pConfigName);
	}

	// lazily built map from config name to constant
	private static Map<String, OrgInheritConfigName> getNameLookup() {
		Map<String, OrgInheritConfigName> lookup = nameLookup;
		if (lookup == null) {
			lookup = new HashMap<>();
			for (OrgInheritConfigName elem : values()) {
				lookup.put(elem.getConfigName(), elem);
			}
			nameLookup = lookup;
		}
		return lookup;
	}
}
