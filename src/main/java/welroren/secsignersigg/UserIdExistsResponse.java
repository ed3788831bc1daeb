/*
 * Answers whether a user id exists, carrying that flag and the server's connection details after
 * the ServerResponse fields, plus an optional status text tagged 125. It uses message code 18 and
 * version 1 with result code 0. The ServerInfo either comes from the caller or is built from host,
 * port and path.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class UserIdExistsResponse extends ServerResponse {

    private boolean userIdExists;
    private ServerInfo serverInfo;
    private String statusText;

    public UserIdExistsResponse(boolean userIdExists, String hostname, int port, String path) {
        // Builds a new ServerInfo from the three values and delegates to the two-argument
        // constructor.
        this(userIdExists, new ServerInfo(hostname, port, path));
    }

    public UserIdExistsResponse(boolean userIdExists, ServerInfo serverInfo) {
        super(18, 1);
        this.userIdExists = userIdExists;
        this.serverInfo = serverInfo;
    }

    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence);

        // The boolean must come first and the nested ServerInfo sequence second, matching
        // addRequiredFields.
        Asn1Object asn1Object = sequence.get(nextIndex++);
        if (asn1Object instanceof Asn1Boolean) {
            this.userIdExists = ((Asn1Boolean) asn1Object).getValue();
        } else {
            throw new ParseException("Parameter 'userIDExists' is not of type ASNBoolean", 0);
        }

        asn1Object = sequence.get(nextIndex++);
        if (asn1Object instanceof Asn1Sequence) {
            this.serverInfo = new ServerInfo((Asn1Sequence) asn1Object);
        } else {
            throw new ParseException("Parameter 'serverInfo' is not of type ASNSequenceOrSet", 0);
        }

        return nextIndex;
    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        sequence.add(Asn1Boolean.valueOf(this.userIdExists));
        sequence.add(this.serverInfo.toAsn1());
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence) {
        super.addOptionalFields(sequence);
        // Status text is written only when it was set through setStatusText or a prior parse.
        if (statusText != null) {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(statusText), 125, true));
        }
    }

    @Override
    public void parseOptionalField(ASN1TaggedObject tagged) throws ParseException {
        if (tagged.getTagNumber() == 125) {
            // Tag 125 is handled here, and every other tag goes to ServerResponse.
            this.statusText = ((Asn1Utf8String) tagged.getObject(Asn1.UTF_8_STRING)).toString();
        } else {
            super.parseOptionalField(tagged);
        }
    }

    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
