/*
 * A user-keyed message that carries one session id right after the parent's fields. Parsing and
 * writing both handle it at that position, as an integer kept in a long.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Message carrying a session id.
 */
public class SessionIdRequest extends UserKeyedMessage {
    private long sessionId;

    public SessionIdRequest(int clientMessageType, int transportVersion) {
        super(clientMessageType, transportVersion);
    }

    @Override
    public int parseRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        int offset = super.parseRequiredFields(asnMessage);

        Asn1Object obj = asnMessage.get(offset++);
        // A non-integer element at this position throws a ParseException. On success the returned
        // offset is one past the session id.
        if (obj instanceof AsnInteger) {
            this.sessionId = ((AsnInteger)obj).getBigInteger().longValue();
            return offset;
        }
        throw new ParseException("Parameter 'sessionId' is not of type ASNInteger", 0);
    }

    @Override
    public void addRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        super.addRequiredFields(asnMessage);
        asnMessage.add(new AsnInteger(BigInteger.valueOf(this.sessionId)));
    }

    public long getSessionId() {
        return this.sessionId;
    }
}
