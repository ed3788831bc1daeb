/*
 * Receives an LDAP result through LdapResult parsing; encode always throws.
 */
package welroren.secsignersigg;

public class LdapSearchResultDone extends LdapResult {
	public LdapSearchResultDone(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId, body);
	}

	@Override
	protected Asn1TaggedObject encode() throws FilterParseException {
		throw new FilterParseException("LDAP server side not implemented (LDAPServerSearchResultDone)");
	}

}
