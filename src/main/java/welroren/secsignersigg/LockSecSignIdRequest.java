/*
 * A request that names the lockSecSignID handler with a fixed string. It reports errors through a
 * LockSecSignIdResponse built from the result code and description it is given.
 */
package welroren.secsignersigg;

import welroren.secpki.api.SecPKIRequest;
import welroren.secpki.api.SecPKIResponse;

public class LockSecSignIdRequest extends SecPKIRequest {

    private static final long serialVersionUID = 100006L;

    @Override
    public String getRequestName() {
        return "welroren.secappserver.mobile.PKIMobileAuthSecAppServer.lockSecSignID";
    }

    @Override
    public SecPKIResponse getErrorResponse(int resultCode, String description) {
        return new LockSecSignIdResponse(resultCode, description);
    }
}
