/*
 * Builds an outgoing LDAP modify request: the caller sets the target DN and an array of
 * modifications, and encode writes the DN followed by a sequence holding each modification's
 * encoding, wrapped in application tag 6.
 */
package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/*
 * ModifyRequest ::= [APPLICATION 6] SEQUENCE {
 *		 object          LDAPDN,
 *		 modification    SEQUENCE OF SEQUENCE {
 *			   operation       ENUMERATED {
 *				   add     (0),
 *				   delete  (1),
 *				   replace (2) },
 *			   modification    AttributeTypeAndValues } }
 */
public class LdapModifyRequest extends LdapMessage {
	private String dn;
	private LdapModification[] modifications;
	
	public LdapModifyRequest(int messageId) {
		super(messageId);
	}
	
	public String getDn() {
		return dn;
	}
	public void setDn(String dn) {
		this.dn = dn;
	}
	public void setModifications(LdapModification[] modifications) {
		this.modifications = modifications;
	}

	@Override
	protected Asn1TaggedObject encode() throws FilterParseException {
		// Any failure, including a null DN or null modification array, is logged and rethrown as
		// FilterParseException.
		try {
			Asn1Sequence container = new Asn1Sequence(true);
			container.add(new Asn1OctetString(getDn().getBytes(StandardCharsets.UTF_8)));
			
			Asn1Sequence modSequence = new Asn1Sequence(true);
			container.add(modSequence);
			// Modifications are encoded in array order.
			for(LdapModification mod : modifications) {
				modSequence.add(mod.encode());
			}
			
			return new Asn1TaggedObject(container, 6, true, false, true);
		} catch(Exception e) {
			AppLogger.error(e);
			throw new FilterParseException("Could not create the LDAP ModifyRequest: " + e);
		}
	}

}
