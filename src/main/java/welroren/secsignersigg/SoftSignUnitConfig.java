/*
 * Soft sign unit configuration kind, marked CacheEnabled and ConfigMarker and typed
 * SOFT_SIGNUNIT_CONFIG. It links SoftSignUnit to its record class and names the methods of the
 * SoftSignUnit and CertProfile REST services that read or write it. No default value exists.
 */
package welroren.secsignersigg;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import welroren.secpki.bo.SoftSignUnit;

@CacheEnabled
@ConfigMarker
public class SoftSignUnitConfig extends AbstractConfig<SoftSignUnit, SoftSignUnitRecord> {

	/**
	 * Five names: the soft sign unit list, details and complete list, plus the two certificate
	 * profile listings.
	 */
	@NotNull
	private static Set<String> readMethods =
			CollectionUtils.toSet(new String[] {
				"welroren.secsignid.rest.v1.SoftSignUnit.getSoftSignUnitList",
				"welroren.secsignid.rest.v1.SoftSignUnit.getSoftSignUnitDetails",
				"welroren.secsignid.rest.v1.CertProfile.getCertProfileListForUser",
				"welroren.secsignid.rest.v1.CertProfile.getCertProfileList",
				"welroren.secsignid.rest.v1.SoftSignUnit.getCompleteSoftSignUnitList"});

	/**
	 * Covers update, create-with-certificate, upload and delete of units. It also includes the
	 * per-user certificate profile listing, which appears in the read set too.
	 */
	@NotNull
	private static Set<String> writeMethods =
			CollectionUtils.toSet(new String[] {
				"welroren.secsignid.rest.v1.SoftSignUnit.updateSoftSignUnit",
				"welroren.secsignid.rest.v1.SoftSignUnit.createCertificateAndSoftSignUnit",
				"welroren.secsignid.rest.v1.SoftSignUnit.uploadSoftSignUnit",
				"welroren.secsignid.rest.v1.SoftSignUnit.deleteSoftSignUnit",
				"welroren.secsignid.rest.v1.CertProfile.getCertProfileListForUser"});

	@NotNull
	@Override
	public OrgInheritConfigName getConfigType() {
		return OrgInheritConfigName.SOFT_SIGNUNIT_CONFIG;
	}

	@NotNull
	@Override
	public Class<SoftSignUnit> getConfigClass() {
		return SoftSignUnit.class;
	}

	@NotNull
	@Override
	public Class<SoftSignUnitRecord> getRecordClass() {
		return SoftSignUnitRecord.class;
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
	public SoftSignUnit createDefault(@NotNull Long pOrgId) {
		return null;
	}

	@NotNull
	@Override
	public SoftSignUnit newConfig() {
		return new SoftSignUnit();
	}
}
