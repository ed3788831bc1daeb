/*
 * Extends ClientInfoBase with a required integer result code and an optional server message,
 * message type and e-mail address. It also provides resultCodeName, which turns result codes into
 * readable names. The constructors chain into the three-argument one, so the result code defaults
 * to 0. On the wire the result code follows the ClientInfoBase version number. When encoding,
 * subclasses such as OtpRequest, ServerInfoRequest and UserIdExistsResponse append their own
 * required fields after it.
 */
package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * Message sent from the server to the client which contains a message.
 */
public class ServerResponse extends ClientInfoBase {

    // parameters of the message
    private int resultCode;
    private String serverMessage;
    /**
     * Defaults to 0 and is encoded only together with a non-null serverMessage.
     */
    private int serverMessageType = 0;
    private String emailAddress;

    /**
     * Uses message code 0 and version 1; the argument here is the result code, not a message code.
     */
    public ServerResponse(int resultCode) {
        this(0, 1, resultCode);
    }

    /**
     * Here the two arguments are message code and version, and the result code starts at 0; this
     * overload differs from ServerResponse(int) only by argument count.
     */
    public ServerResponse(int code, int version) {
        this(code, version, 0);
    }

    public ServerResponse(int code, int version, int resultCode) {
        super(code, version);
        this.resultCode = resultCode;
    }

    @Override
    public int parseRequiredFields(Asn1Sequence sequence) throws ParseException {
        int nextIndex = super.parseRequiredFields(sequence);
        // read result code
        Asn1Object asn1Object = sequence.get(nextIndex++);
        if (asn1Object instanceof AsnInteger) {
            this.resultCode = ((AsnInteger) asn1Object).getValue().intValue();
        } else {
            throw new ParseException("Parameter 'resultCode' is not of type ASNInteger", 0);
        }
        return nextIndex;
    }

    @Override
    public void parseOptionalField(ASN1TaggedObject tagged) throws ParseException {
        // Tags 100, 101 and 120 are decoded here. A null decoded value is logged and leaves the
        // field as it was, and any other tag goes on to ClientInfoBase.
        switch (tagged.getTagNumber()) {
            case 100: // tag100
                Asn1Utf8String serverMessageUtf8 = (Asn1Utf8String) tagged.getObject(Asn1.UTF_8_STRING);
                if (serverMessageUtf8 != null) {
                    this.serverMessage = serverMessageUtf8.toString();
                } else {
                    Log.log("Could not parse parameter tagged as 'serverMessage'.");
                }
                break;
            case 101: // tag101
                // Tag 101 is read as an ENUMERATED, matching how addOptionalFields writes it.
                ASN1Enumerated asnServerMessageType = (ASN1Enumerated) tagged.getObject(Asn1.ENUMERATED);
                if (asnServerMessageType != null) {
                    this.serverMessageType = asnServerMessageType.getValue().intValue();
                } else {
                    Log.log("Could not parse parameter tagged as 'serverMessageType'.");
                }
                break;
            case 120: //tag120
                Asn1Utf8String emailAddressUtf8 = (Asn1Utf8String) tagged.getObject(Asn1.UTF_8_STRING);
                if (emailAddressUtf8 != null) {
                    this.emailAddress = emailAddressUtf8.toString();
                } else {
                    Log.log("Could not parse parameter tagged as 'emailAddress'.");
                }
                break;
            default:
                super.parseOptionalField(tagged);
        }

    }


    @Override
    public void addRequiredFields(Asn1Sequence sequence) throws ParseException {
        super.addRequiredFields(sequence);
        sequence.add(new AsnInteger(BigInteger.valueOf(resultCode)));
    }

    @Override
    public void addOptionalFields(Asn1Sequence sequence) {
        super.addOptionalFields(sequence);
        // The message type is emitted only alongside a message. With serverMessage null, a type
        // set through setServerMessageType is not written, and a receiver keeps its default of 0.
        if (serverMessage != null) {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(serverMessage), 100, true));
            sequence.add(new ASN1TaggedObject(new ASN1Enumerated(BigInteger.valueOf(serverMessageType)), 101, true));
        }
        // The e-mail address does not depend on the message and is written whenever it is
        // non-null.
        if (emailAddress != null) {
            sequence.add(new ASN1TaggedObject(new Asn1Utf8String(emailAddress), 120, true));
        }

    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public void setServerMessageType(int serverMessageType) {
        this.serverMessageType = serverMessageType;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * Get the name of the error from the result code
     *
     * @param resultCode resultcode of error to be converted to readable string
     * @return message text
     */
    public static String resultCodeName(int resultCode) {
        // Maps each known code to a fixed name. The codes have gaps, so 11, 35 or 109, for
        // example, fall through to the empty string, as does any value not listed.
        switch (resultCode) {
            case 0:
                return "OK";
            case 1:
                return "UNSUPPORTED_MESSAGE_TYPE";
            case 2:
                return "UNEXPECTED_MESSAGE";
            case 3:
                return "SECSIGN_APP_VERSION_TOO_OLD";
            case 4:
                return "ANONYMOUS_IDENTITY";
            case 5:
                return "CR_AUTHENTICATION_FAILED";
            case 6:
                return "DEVICE_ID_INVALID";
            case 7:
                return "KEY_ID_INVALID";
            case 8:
                return "CONTINUOUS_FAILURES_EXCEEDED";
            case 9:
                return "OVERALL_FAILURES_EXCEEDED";
            case 10:
                return "KEYCHANGE_FAILURES_EXCEEDED";
            case 20:
                return "DUPLICATE_USER_ID";
            case 21:
                return "USER_ID_NOT_FOUND";
            case 22:
                return "NO_SESSION_PENDING";
            case 23:
                return "ID_LOCKED";
            case 24:
                return "ID_IRRECOVERABLY_LOCKED";
            case 25:
                return "READY";
            case 30:
                return "SESSION_ID_NOT_FOUND";
            case 31:
                return "SESSION_EXPIRED";
            case 32:
                return "SESSION_SUSPENDED";
            case 33:
                return "SESSION_CANCELLED";
            case 34:
                return "SESSION_NOT_VALID_FOR_USER";
            case 36:
                return "SESSION_INVALID";
            case 37:
                return "SESSION_DENIED";
            case 38:
                return "FROZEN_ID_UNLOCKED";
            case 39:
                return "USER_ID_FROZEN";
            case 40:
                return "INVALID_SECSIGNID_USERNAME";
            case 100:
                return "SERVER_IN_MAINTENANCE_MODE";
            case 101:
                return "REQUEST_DENIED";
            case 102:
                return "IAP_RECEIPT_VALIDATION_FAILED";
            case 103:
                return "RESTORATION_CODE_WRONG";
            case 104:
                return "EMAIL_ADDRESS_MISSING";
            case 105:
                return "RESTORATION_CODE_TOO_OLD";
            case 106:
                return "NO_RESTORATION_CODE_SET";
            case 107:
                return "CANNOT_DELETE_CURRENT_DEVICE";
            case 108:
                return "CANNOT_SEND_EMAIL";
            case 200:
                return "SIGNING_IS_DISABLED";
            case 300:
                return "LDAP_PASSWORD_WRONG";
            case 301:
                return "LDAP_PASSWORD_MISSING";
            case 302:
                return "LDAP_PASSWORD_GIVEN";
            case 303:
                return "PASSWORD_POLICY_NOT_FOUND";
            case 304:
                return "LDAP_USER_NOT_IN_GROUP";
            // The only negative code handled; every other negative value returns the empty string.
            case -1:
                return "OTHER_ERROR";
        }
        // Callers get an empty string rather than null for unknown codes, so the result can be
        // concatenated without a null check.
        return "";
    }

}
