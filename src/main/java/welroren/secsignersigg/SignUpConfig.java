/*
 * Sign-up configuration kind, kept as one entry per organization and backed by SignUpConfigDao.
 * createDefault and loadAll both return the organization's entry from getByOrgId. createRepository
 * wraps the rows from listByOrgId in a ListEntityRepository, and reset deletes the stored entry
 * only when the change event reports a removal.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import welroren.user.bo.SignUpConf;

@ConfigMarker
public class SignUpConfig extends AbstractConfig<SignUpConf, SignUpConfRecord> {

	@NotNull
	private static Set<String> readMethods =
			Collections.singleton("welroren.secsignid.rest.v1.SignUp.getSignUpConfiguration");

	@NotNull
	private static Set<String> writeMethods =
			Collections.singleton("welroren.secsignid.rest.v1.SignUp.updateSignUpConfiguration");

	@NotNull
	@Override
	public OrgInheritConfigName getConfigType() {
		return OrgInheritConfigName.SIGNUP_CONFIG;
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

	@NotNull
	@Override
	public SignUpConf createDefault(@NotNull Long pOrgId) {
		// The default comes from SignUpConfigDao for this organization rather than from newConfig.
		return SignUpConfigDao.getByOrgId(pOrgId);
	}

	/**
	 * Always returns a one-element list; the connection argument is not used.
	 */
	@NotNull
	@Override
	public List<SignUpConf> loadAll(@NotNull Long pOrgId, Connection pConnection) {
		// delegate to singleton version
		return Collections.singletonList(createDefault(pOrgId));
	}

	

	@NotNull
	@Override
	public SignUpConf newConfig() {
		return new SignUpConf();
	}

	@NotNull
	@Override
	public Class<SignUpConf> getConfigClass() {
		return SignUpConf.class;
	}

	@NotNull
	@Override
	public Class<SignUpConfRecord> getRecordClass() {
		return SignUpConfRecord.class;
	}

	
	
	@Override
	public boolean isSingleton() {
		// singleton
		return true;
	}

	@Override
	public EntityRepository<SignUpConf> createRepository(@NotNull Long pOrgId, Connection pConnection) throws RepositoryException {
		final List<SignUpConf> loadData;
		try {
			loadData = SignUpConfigDao.listByOrgId(pOrgId, pConnection);
		} catch (SQLException pE) {
			throw new RepositoryException(pE.getMessage(), pE);
		}

		final ListEntityRepository<SignUpConf> result = new ListEntityRepository<SignUpConf>();
		result.setItems(loadData);
		return result;
	}

	@Override
	public void reset(@NotNull Long pOrgId, ConfigChange pEvent, Connection pConnection) {
		if (!pEvent.isRemoved()) {
			// only a removal needs the stored entry to be deleted
			return;
		}

		// Deletes by organization id over the connection the caller passes in.
		SignUpConfigDao.deleteByOrgId(pOrgId, pConnection);
	}

}
