/*
 * Registers the SAML service provider settings under the SAML_IDP_CONFIG type, tagged with
 * SamlConfigMarker rather than ConfigMarker. It pairs SamlServiceProv with its record class and
 * lists the REST methods that read and change these settings, including the SAML response
 * attribute endpoints. No default is produced, and newConfig gives an empty instance.
 */
package welroren.secsignersigg;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.bo.SamlServiceProv;

@SamlConfigMarker
public class SamlServiceProvConfig extends AbstractConfig<SamlServiceProv, SamlServiceProvRecord> {

	/**
	 * Five names: the provider list and details from two REST classes, plus the response attribute
	 * list and details.
	 */
	@NotNull
	private static Set<String> readMethods =
			CollectionUtils.toSet(new String[] {
				"welroren.secsignid.rest.v1.SAMLServiceProvider.getSAMLServiceProviderList",
				"welroren.secsignid.rest.v1.SAMLServiceProvider.getSAMLServiceProviderDetails",
				"welroren.secsignid.rest.v1.IdPInitiatedSAML.getSAMLServiceProviderList",
				"welroren.secsignid.rest.v1.SAMLResponseAttribute.getSamlResponseAttributeDetails",
				"welroren.secsignid.rest.v1.SAMLResponseAttribute.getSamlResponseAttributeList"});

	/**
	 * Six names: create, update and delete for both service providers and response attributes.
	 */
	@NotNull
	private static Set<String> writeMethods =
			CollectionUtils.toSet(new String[] {
				"welroren.secsignid.rest.v1.SAMLServiceProvider.updateSAMLServiceProvider",
				"welroren.secsignid.rest.v1.SAMLResponseAttribute.updateSamlResponseAttribute",
				"welroren.secsignid.rest.v1.SAMLServiceProvider.createSAMLServiceProvider",
				"welroren.secsignid.rest.v1.SAMLResponseAttribute.createSAMLResponseAttribute",
				"welroren.secsignid.rest.v1.SAMLServiceProvider.deleteSAMLServiceProvider",
				"welroren.secsignid.rest.v1.SAMLResponseAttribute.deleteSamlResponseAttribute"});

	@NotNull
	@Override
	public OrgInheritConfigName getConfigType() {
		return OrgInheritConfigName.SAML_IDP_CONFIG;
	}

	@NotNull
	@Override
	public Class<SamlServiceProv> getConfigClass() {
		return SamlServiceProv.class;
	}

	@NotNull
	@Override
	public Class<SamlServiceProvRecord> getRecordClass() {
		return SamlServiceProvRecord.class;
	}

	@NotNull
	@Override
	public Set<String> getReadMethods() {
		return readMethods;
	}

	@NotNull
	@Override
	public Set<String> getWriteMethods() {
		return writeMethods;
	}

	@Override
	public SamlServiceProv createDefault(@NotNull Long pOrgId) {
		// Returns null, so no default is generated from the organization id.
		return null;
	}

	@NotNull
	@Override
	public SamlServiceProv newConfig() {
		return new SamlServiceProv();
	}
}
