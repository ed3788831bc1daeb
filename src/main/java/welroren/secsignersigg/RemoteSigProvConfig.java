/*
 * Describes the remote signature provider configuration kind to the config framework: its config
 * and record classes, its enum type, and the REST method names that count as reads and as writes
 * of it. It supplies no default value and no key names, and its normalize step leaves objects
 * unchanged.
 */
package welroren.secsignersigg;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import welroren.secpki.bo.RemoteSigProv;

@ConfigMarker
public class RemoteSigProvConfig extends AbstractConfig<RemoteSigProv, RemoteSigProvRecord> {

	@NotNull
	private static Set<String> readMethods =
			CollectionUtils.toSet(new String[] {
				"welroren.secsignid.rest.v1.RemoteSignatureProvider.getRemoteSignatureProviderList",
				"welroren.secsignid.rest.v1.RemoteSignatureProvider.getRemoteSignatureProviderDetails"});

	@NotNull
	private static Set<String> writeMethods =
			CollectionUtils.toSet(new String[] {
				"welroren.secsignid.rest.v1.RemoteSignatureProvider.updateRemoteSignatureProvider",
				"welroren.secsignid.rest.v1.RemoteSignatureProvider.createRemoteSignatureProvider",
				"welroren.secsignid.rest.v1.RemoteSignatureProvider.deleteRemoteSignatureProvider"});

	@NotNull
	@Override
	public OrgInheritConfigName getConfigType() {
		return OrgInheritConfigName.REMOTE_SIGNATURE_RPOVIDER_CONFIG;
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
	public RemoteSigProv createDefault(@NotNull Long pOrgId) {
		// Returns null for every organization and ignores the id, so this kind has no default
		// provider.
		return null;
	}

	@NotNull
	@Override
	public RemoteSigProv newConfig() {
		return new RemoteSigProv();
	}

	@NotNull
	@Override
	public List<String> getKeyNames() {
		// Empty, because this kind names no key fields.
		return Collections.emptyList();
	}

	@NotNull
	@Override
	public Class<RemoteSigProv> getConfigClass() {
		return RemoteSigProv.class;
	}

	@NotNull
	@Override
	public Class<RemoteSigProvRecord> getRecordClass() {
		return RemoteSigProvRecord.class;
	}

	@Override
	public RemoteSigProv normalize(RemoteSigProv pT) {
		// Both branches return the argument untouched, so null stays null and a non-null object is
		// not changed.
		if (pT == null) {
			return pT;
		}

		return pT;
	}

}
