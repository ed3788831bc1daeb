/*
 * Trust center configuration kind, marked CacheEnabled, ConfigMarker and Hidden, that holds an
 * organization's list of TrustedCA entries. It loads that list itself through TrustedCaDao and
 * names two REST read methods and one update method.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import welroren.secpki.bo.TrustedCA;

@CacheEnabled
@ConfigMarker
@Hidden
public class TrustCenterConfig extends AbstractConfig<TrustedCA, TrustedCARecord> {

	@NotNull
	private static Set<String> readMethods =
			CollectionUtils.toSet(new String[] {
				"welroren.secsignid.rest.v1.TrustCenter.getTrustCenterList",
				"welroren.secsignid.rest.v1.TrustCenter.getTrustCenterDetails"});

	/**
	 * A single write method; no create or delete method is listed.
	 */
	@NotNull
	private static Set<String> writeMethods =
			CollectionUtils.toSet(new String[] {"welroren.secsignid.rest.v1.TrustCenter.updateTrustCenter"});

	@NotNull
	@Override
	public OrgInheritConfigName getConfigType() {
		return OrgInheritConfigName.TRUSTCENTER_CONFIG;
	}

	@NotNull
	@Override
	public Class<TrustedCA> getConfigClass() {
		return TrustedCA.class;
	}

	@NotNull
	@Override
	public Class<TrustedCARecord> getRecordClass() {
		return TrustedCARecord.class;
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
	public TrustedCA createDefault(@NotNull Long pOrgId) {
		// No default trusted CA is created for any organization.
		return null;
	}

	@NotNull
	@Override
	public List<TrustedCA> loadAll(@NotNull Long pOrgId, Connection pConnection) {
		try {
			// A database failure is rethrown as ConfigLoadException with the SQLException as its
			// cause, because this method declares no checked exception.
			return TrustedCaDao.listByOrgId(pOrgId, pConnection);
		} catch (SQLException pE) {
			throw new ConfigLoadException("Could not load list of known trustcenter.", pE);
		}
	}

	@NotNull
	@Override
	public TrustedCA newConfig() {
		return new TrustedCA();
	}
}
