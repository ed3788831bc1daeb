/*
 * Encodes an LDAP unbind request as NULL under application tag 2; the body constructor ignores its
 * body.
 */
package welroren.secsignersigg;

/*
   UnbindRequest ::= [APPLICATION 2] NULL
*/
public class LdapUnbindRequest extends LdapMessage {
	public LdapUnbindRequest(int messageId, Asn1Sequence body) {
		super(messageId);
	}

	public LdapUnbindRequest(int messageId) {
		super(messageId);
	}

	@Override
	protected Asn1TaggedObject encode() {
		return new Asn1TaggedObject(Asn1Null.NULL, 2, true, false, true);
	}

}
