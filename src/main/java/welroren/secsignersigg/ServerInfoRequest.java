/*
 * Sends server connection details (host, port and path, wrapped in a ServerInfo) as one nested
 * ASN.1 sequence after the ServerResponse fields. The short constructor uses message code 16 and
 * version 1, and both constructors leave the result code at 0.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Message sent from the server to the client which carries server info.
 */
public class ServerInfoRequest extends ServerResponse {

    // required parameters of the message
    private ServerInfo serverInfo;

    public ServerInfoRequest(String webServerHost, int webServerPort, String secSignIDServerPath) {
        this(16, 1, webServerHost, webServerPort, secSignIDServerPath);
    }

    public ServerInfoRequest(int code, int versionNumber, String webServerHost, int webServerPort, String secSignIDServerPath) {
        super(code, versionNumber);
        this.serverInfo = new ServerInfo(webServerHost, webServerPort, secSignIDServerPath);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence);

        Asn1Object serverInfoSequence = sequence.get(nextIndex++);
        if (serverInfoSequence instanceof Asn1Sequence) {
            // Parsing replaces the ServerInfo built by the constructor with one decoded from the
            // nested sequence.
            this.serverInfo = new ServerInfo((Asn1Sequence) serverInfoSequence);
        } else {
            throw new ParseException("Parameter 'serverInfo' is not of type ASNSequenceOrSet", 0);
        }
        return nextIndex;

    }

    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        // toAsn1 must yield the sequence form that parseRequiredFields reads back.
        sequence.add(serverInfo.toAsn1());
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

}
