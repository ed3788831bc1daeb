/*
 * TOTP-with-password authentication group without endpoints of its own; it requires group id 5 and
 * is enabled by the TOTP feature.
 */
package welroren.secsignersigg;

import java.util.Collections;
import java.util.List;

public class TotpPasswordAuthGroup extends AuthGroup {

    public TotpPasswordAuthGroup() {
        super(BuiltInUserGroup.AUTH_GROUP_TOTP_WITH_PW, "50012573", "50012574");
    }

    /**
     * Collections.singletonList yields an immutable list that holds only id 5.
     */
    @Override
    protected List<Long> getRequiredGroupIds() {
        return Collections.singletonList(5L);
    }

    @Override
    protected boolean isPermitted(AppContext context) {
        return context.getFeatures().isTotpEnabled();
    }

}
