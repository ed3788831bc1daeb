/*
 * Builds a server response with message type 62 and version 1 that may carry one SecSign ID after
 * the parent's fields. Writing leaves the ID out when it is null. Reading takes the ID only when
 * an element is still left.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class PendingSessionResponse extends ServerResponse {
    private String secSignIdWithPendingSession;

    public PendingSessionResponse(int resultCode, String secSignIdWithPendingSession) {
        super(62, 1, resultCode);
        this.secSignIdWithPendingSession = secSignIdWithPendingSession;
    }

    @Override
    public int parseRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        int offset = super.parseRequiredFields(asnMessage);

        // the SecSign ID is optional and only read if still present
        if (offset < asnMessage.size()) {
            Asn1Object asn1Utf8String = asnMessage.get(offset++);
            if (asn1Utf8String instanceof Asn1Utf8String) {
                this.secSignIdWithPendingSession = asn1Utf8String.toString();
            } else {
                throw new ParseException("Parameter 'secSignIDWithPendingSession' is not of type ASNUTF8String", 0);
            }
        }

        return offset;
    }

    @Override
    public void addRequiredFields(Asn1Sequence asnMessage) throws ParseException {
        super.addRequiredFields(asnMessage);
        // A null ID adds no element, and that is the case the size check in parseRequiredFields
        // handles.
        if (this.secSignIdWithPendingSession != null) {
            asnMessage.add(new Asn1Utf8String(this.secSignIdWithPendingSession));
        }
    }
}
