/*
 * Receives an LDAP modify response; parsing is inherited from LdapResult and encode always throws.
 */
package welroren.secsignersigg;

public class LdapModifyResponse extends LdapResult {
	public LdapModifyResponse(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId, body);
	}

	@Override
	protected Asn1TaggedObject encode() throws FilterParseException {
		throw new FilterParseException("LDAP server side not implemented (LDAPServerModifyResponse)");
	}
}
