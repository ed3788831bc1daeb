/*
 * Two-step password and SecSignID authentication group without endpoints of its own; it requires
 * group id 3 and, like the other SecSignID groups here, is enabled by the SecSignID feature.
 */
package welroren.secsignersigg;

import java.util.Collections;
import java.util.List;

public class TwoStepPasswordSecSignIdAuthGroup extends AuthGroup {
    public TwoStepPasswordSecSignIdAuthGroup() {
        super(BuiltInUserGroup.AUTH_GROUP_TWOSTEP_PWD_SECSIGNID, "50012708", "50012709");
    }

    @Override
    protected List<Long> getRequiredGroupIds() {
        return Collections.singletonList(3L);
    }

    @Override
    protected boolean isPermitted(AppContext context) {
        return context.getFeatures().isSecSignIdEnabled();
    }
}
