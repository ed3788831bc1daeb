/*
 * Decodes an LDAP extended response: LdapResult parses the first three result elements, then the
 * remaining tagged elements are read by tag number into response name and value. encode rebuilds
 * the result with empty DN and message and appends the optional tags 10 and 11 under application
 * tag 24.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/*
   ExtendedResponse ::= [APPLICATION 24] SEQUENCE {
                      COMPONENTS OF LDAPResult,
                      responseName     [10] LDAPOID OPTIONAL,
                      response         [11] OCTET STRING OPTIONAL }
*/
public class LdapExtendedResponse extends LdapResult {
	private String responseName;
	private byte[] responseValue;
	
	public LdapExtendedResponse(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId, body);
		try {
			// Starts at index 3 because code, matched DN and message were already consumed by the
			// superclass. A referral (tag 3) is only logged, tag 10 becomes the UTF-8 name, tag 11
			// the raw bytes, and any other tag aborts parsing.
			for (int i = 3; i < body.size(); i++) {
				Asn1TaggedObject object = (Asn1TaggedObject) body.get(i);
				switch(object.getTagNo()) {
					case 3:
						AppLogger.warn("Ignoring the referral in an LDAP ExtendedResponse");
						break;
					case 10:
						this.responseName = new String(((Asn1OctetString) object.getObjectAt(Asn1.OCTET_STRING)).getValue(), StandardCharsets.UTF_8);						
						break;
					case 11:
						this.responseValue = ((Asn1OctetString) object.getObjectAt(Asn1.OCTET_STRING)).getValue();
						break;							
					default:
						throw new FilterParseException("Found tag " + object.getTagNo() + " in an LDAP ExtendedResponse.");
				}
			}
		} catch (IOException e) {
			// Read and parse failures both surface as FilterParseException with the cause text in
			// the message.
			throw new FilterParseException("Could not read a component of an LDAP ExtendedResponse: " + e);
		} catch (ParseException e) {
			throw new FilterParseException("Could not parse a component of an LDAP ExtendedResponse: " + e);
		}
	}

	public String getResponseName() {
		return responseName;
	}


	@Override
	protected Asn1TaggedObject encode() {
		Asn1Sequence result = new Asn1Sequence(true);
		Asn1Enumerated resultCode = new Asn1Enumerated(this.getResultCode());
		Asn1OctetString matchedDn = new Asn1OctetString(new byte[0]);
		Asn1OctetString diagnosticMessage = new Asn1OctetString(new byte[0]);
		result.add(resultCode);
		result.add(matchedDn);
		result.add(diagnosticMessage);
		
		if (responseName != null)
			result.add(new Asn1TaggedObject(new Asn1OctetString(responseName.getBytes(StandardCharsets.UTF_8)), 10, true));
		if (responseValue != null)
			result.add(new Asn1TaggedObject(new Asn1OctetString(this.responseValue), 11, true));
		
		return new Asn1TaggedObject(result, 24, true, false, true);
	}
}
