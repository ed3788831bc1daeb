/*
 * Stripe payment settings kind, annotated Audited, Transactional and ConfigMarkerV2 and bound to
 * STRIPE_CONFIG. It maps StripeConfig to its record class and names one v2 REST read method and
 * one write method, changeSettings. It returns no default, and newConfig gives an empty
 * StripeConfig.
 */
package welroren.secsignersigg;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.bo.StripeConfig;

@Audited
@Transactional
@ConfigMarkerV2
public class StripeSettingsConfig extends AbstractConfig<StripeConfig, StripeConfigRecord> {

	@NotNull
    private static Set<String> readMethods = Collections.singleton("welroren.secsignid.rest.v2.StripeConfiguration.getSettings");

	@NotNull
    private static Set<String> writeMethods = Collections.singleton("welroren.secsignid.rest.v2.StripeConfiguration.changeSettings");

	@NotNull
	@Override
	public OrgInheritConfigName getConfigType() {
		return OrgInheritConfigName.STRIPE_CONFIG;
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
    public StripeConfig createDefault(@NotNull Long pOrgId) {
        // Returns null for every organization, so no fallback settings are built.
        return null;
    }

    @NotNull
    @Override
    public StripeConfig newConfig() {
        return new StripeConfig();
    }

	@NotNull
	@Override
	public Class<StripeConfig> getConfigClass() {
		return StripeConfig.class;
	}

	@NotNull
	@Override
	public Class<StripeConfigRecord> getRecordClass() {
		return StripeConfigRecord.class;
	}


}
