/*
 * Authentication group for password login; it covers the v2 login endpoint and is usable while the
 * SecSignID feature is enabled.
 */
package welroren.secsignersigg;

import java.util.Collections;
import java.util.List;

public class PasswordLoginAuthGroup extends AuthGroup {

    public PasswordLoginAuthGroup() {
        super(BuiltInUserGroup.AUTH_GROUP_PWD, "50012567", "50012568",
                "welroren.secsignid.rest.v2.Login.login"
        );
    }

    /**
     * Requires the single group id 2; Collections.singletonList is immutable, so callers cannot
     * add to or change this list.
     */
    @Override
    protected List<Long> getRequiredGroupIds() {
        return Collections.singletonList(2L);
    }

    @Override
    protected boolean isPermitted(AppContext context) {
        return context.getFeatures().isSecSignIdEnabled();
    }

}
