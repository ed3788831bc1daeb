/*
 * A request that names its server-side handler with a fixed string. When an error response is
 * needed, it builds a LockSecSignIdIrrecoverablyResponse from the result code and description it
 * is given. It holds no data fields.
 */
package welroren.secsignersigg;

import welroren.secpki.api.SecPKIRequest;
import welroren.secpki.api.SecPKIResponse;

public class LockSecSignIdIrrecoverablyRequest extends SecPKIRequest {

    private static final long serialVersionUID = 100006L;

    @Override
    public String getRequestName() {
        return "welroren.secappserver.mobile.PKIMobileAuthSecAppServer.lockSecSignIDIrrecoverably";
    }

    @Override
    public SecPKIResponse getErrorResponse(int resultCode, String description) {
        return new LockSecSignIdIrrecoverablyResponse(resultCode, description);
    }
}
