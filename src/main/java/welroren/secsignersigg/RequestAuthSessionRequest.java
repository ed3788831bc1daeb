/*
 * A request that names the requestAuthSession handler with a fixed string. Setters fill in a
 * SecSign ID, client name, client version, OS version, email address and a send-email flag before
 * the request is sent. Error responses are built as RequestAuthSessionResponse.
 */
package welroren.secsignersigg;

import welroren.secpki.api.SecPKIRequest;
import welroren.secpki.api.SecPKIResponse;

public class RequestAuthSessionRequest extends SecPKIRequest {

	private static final long serialVersionUID = 20150728001L;
	private String secSignId;
	private String clientName;
	private String clientVersion;
	private String osVersion;
	private String emailAddress;
	/**
	 * Starts as true and stays true until setSendEmail(false) is called.
	 */
	private boolean sendEmail = true;


	public void setSecSignId(String secSignId) {
		this.secSignId = secSignId;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}


	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	@Override
    public String getRequestName() {
        return "welroren.secappserver.mobile.PKIMobileAuthSecAppServer.requestAuthSession";
    }

    @Override
    public SecPKIResponse getErrorResponse(int resultCode, String description) {
        return new RequestAuthSessionResponse(resultCode, description);
    }
}
