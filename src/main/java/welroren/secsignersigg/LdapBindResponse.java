/*
 * Decodes an LDAP bind response, reading result code, matched DN and diagnostic message from the
 * first three elements of the body, and re-encodes it under application tag 1. toString renders
 * the code through LdapResultCodes, and LdapBindRequest.bind checks getResultCode for success.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/*
   BindResponse ::= [APPLICATION 1] SEQUENCE {
        COMPONENTS OF LDAPResult,
        serverSaslCreds    [7] OCTET STRING OPTIONAL }
*/
public class LdapBindResponse extends LdapMessage {
	private int resultCode = -1;
	private String matchedDn;
	private String diagnosticMessage;
	private String serverSaslCredentials;
	
	public LdapBindResponse(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId);
		try {
			// Parse the response
			this.resultCode = ((AsnInteger) body.get(0)).getValue().intValue();
			this.matchedDn = new String(body.get(1).getOctets(), StandardCharsets.UTF_8);
			this.diagnosticMessage = new String(body.get(2).getOctets(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new FilterParseException("Could not parse LDAP bind response: " + e);
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Writes only the stored result code; matched DN and diagnostic message always go out as empty
	 * octet strings, whatever was parsed.
	 */
	@Override
	protected Asn1TaggedObject encode() {
		Asn1Sequence container = new Asn1Sequence(true);
		Asn1Enumerated resultCode = new Asn1Enumerated(getResultCode());
		Asn1OctetString matchedDn = new Asn1OctetString(new byte[0]);
		Asn1OctetString diagnosticMessage = new Asn1OctetString(new byte[0]);
		container.add(resultCode);
		container.add(matchedDn);
		container.add(diagnosticMessage);
		if (null != this.serverSaslCredentials) {
			Asn1OctetString octetString = new Asn1OctetString(this.serverSaslCredentials.getBytes(StandardCharsets.UTF_8));
			Asn1TaggedObject saslCreds = new Asn1TaggedObject(octetString, 7, true, false, true);
			container.add(octetString);
			container.add(saslCreds);
		}
		return new Asn1TaggedObject(container, 1, true, false, true);
	}

	/**
	 * Code 49 renders as 'invalid credentials' (49); any other code just as the number in
	 * parentheses.
	 */
	@Override
	public String toString() {
		return "LDAP bind response " + LdapResultCodes.describeResultCode(this.resultCode) + " for matched DN= '"
				+ this.matchedDn + "': " + this.diagnosticMessage;
	}

}
