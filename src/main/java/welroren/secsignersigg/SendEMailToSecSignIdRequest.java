/*
 * A request that names the sendEMailToSecSignID handler with a fixed string. When an error
 * response is needed, it builds a SendEMailToSecSignIdResponse from the result code and
 * description.
 */
package welroren.secsignersigg;

import welroren.secpki.api.SecPKIRequest;
import welroren.secpki.api.SecPKIResponse;

public class SendEMailToSecSignIdRequest extends SecPKIRequest {

    private static final long serialVersionUID = 100007L;

    @Override
    public String getRequestName() {
        return "welroren.secappserver.mobile.PKIMobileAuthSecAppServer.sendEMailToSecSignID";
    }

    @Override
    public SecPKIResponse getErrorResponse(int resultCode, String description) {
        return new SendEMailToSecSignIdResponse(resultCode, description);
    }
}
