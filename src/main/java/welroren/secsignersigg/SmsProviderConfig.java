/*
 * SMS provider settings kind, marked ConfigMarkerV2 and tied to the v2 REST getSettings and
 * updateSettings methods. Unlike several kinds here, it builds a real default for any
 * organization, while newConfig returns a bare object.
 */
package welroren.secsignersigg;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import welroren.user.bo.SmsProvConfig;

@ConfigMarkerV2
public class SmsProviderConfig extends AbstractConfig<SmsProvConfig, SmsProvConfigRecord> {

	@NotNull
    private static Set<String> readMethods = Collections.singleton("welroren.secsignid.rest.v2.SmsProviderConfiguration.getSettings");

	@NotNull
    private static Set<String> writeMethods = Collections.singleton("welroren.secsignid.rest.v2.SmsProviderConfiguration.updateSettings");

	@NotNull
	@Override
	public OrgInheritConfigName getConfigType() {
		return OrgInheritConfigName.SMS_PROVIDER_CONFIG;
	}

	@NotNull
	@Override
	public Class<SmsProvConfig> getConfigClass() {
		return SmsProvConfig.class;
	}

	@NotNull
	@Override
	public Class<SmsProvConfigRecord> getRecordClass() {
		return SmsProvConfigRecord.class;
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
    public SmsProvConfig createDefault(@NotNull Long pOrgId) {
        // The default carries the organization id and a limit of 3 SMS per message for WebSms.
        // Every other field keeps the value the SmsProvConfig constructor gives it.
        final SmsProvConfig p = new SmsProvConfig();

        p.setOrgId(pOrgId);

        p.setWebSmsMaxSmsPerMsg(3L);

        return p;
    }

    @NotNull
    @Override
    public SmsProvConfig newConfig() {
        return new SmsProvConfig();
    }
}
