/*
 * Two-factor SecSignID authentication group with no endpoints of its own; it requires group id 1
 * and is enabled by the SecSignID feature.
 */
package welroren.secsignersigg;

import java.util.Collections;
import java.util.List;

public class SecSignIdTwoFactorAuthGroup extends AuthGroup {

    public SecSignIdTwoFactorAuthGroup() {
        super(BuiltInUserGroup.AUTH_GROUP_SECSIGNID_TWO_FACTOR, "50012565", "50012566");
    }

    @Override
    protected List<Long> getRequiredGroupIds() {
        return Collections.singletonList(1L);
    }

    @Override
    protected boolean isPermitted(AppContext context) {
        return context.getFeatures().isSecSignIdEnabled();
    }

}
