/*
 * Holds an LDAP extended operation request: parse reads the request name and, when the body has
 * exactly two elements, the request value as UTF-8 strings, and encode writes them back as octet
 * strings inside application tag 23.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/*
   ExtendedRequest ::= [APPLICATION 23] SEQUENCE {
        requestName      [0] LDAPOID,
        requestValue     [1] OCTET STRING OPTIONAL }
*/
public class LdapExtendedRequest extends LdapMessage {
	private String requestName;
	private String requestValue;

	public LdapExtendedRequest(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId);
		parse(body);
	}

	public void parse(Asn1Sequence body) throws FilterParseException {
		try {
			this.requestName = new String(body.get(0).getOctets(), StandardCharsets.UTF_8);
			// A body with one element leaves requestValue null, and encode then leaves it out.
			if (body.size() == 2)
				this.requestValue = new String(body.get(1).getOctets(), StandardCharsets.UTF_8);

		} catch (IOException e) {
			throw new FilterParseException("Fehler beim Empfangen der Anforderung: " + e);
		}
	}

	@Override
	protected Asn1TaggedObject encode() {
		Asn1Sequence container = new Asn1Sequence(true);
		container.add(new Asn1OctetString(this.requestName.getBytes(StandardCharsets.UTF_8)));
		if (this.requestValue != null)
			container.add(new Asn1OctetString(this.requestValue.getBytes(StandardCharsets.UTF_8)));

		return new Asn1TaggedObject(container, 23, true, false,
				true);
	}
}
