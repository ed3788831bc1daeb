/*
 * Represents an LDAP search request both as parsed input and as outgoing message. The body
 * constructor calls parse, which reads base DN, scope, alias dereferencing, size and time limits,
 * types-only flag, filter and attribute list by fixed position. The plain constructor plus setters
 * prepare a request for encode, which writes the same eight fields in the same order under
 * application tag 3. Any IOException while parsing, or any failure while encoding, becomes
 * FilterParseException.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/*
   SearchRequest ::= [APPLICATION 3] SEQUENCE {
        baseObject      LDAPDN,
        scope           ENUMERATED {
             baseObject   (0),
             singleLevel  (1),
             wholeSubtree (2) },
        derefAliases    ENUMERATED {
             neverDerefAliases   (0),
             derefInSearching    (1),
             derefFindingBaseObj (2),
             alwaysDerefAliases  (3) },
        sizeLimit       INTEGER (0 ..  maxInt),
        timeLimit       INTEGER (0 ..  maxInt),
        typesOnly       BOOLEAN,
        filter          Filter,
        attributes      AttributeDescriptionList }   
*/
public class LdapSearchRequest extends LdapMessage {
	private String baseDn;
	/**
	 * -1 marks a value not set; encode writes these values as they are.
	 */
	private int scope = -1;
	private int derefAliases = -1;
	private int sizeLimit = -1;
	private int timeLimit = -1;
	private boolean typesOnly = false;
	private LdapFilter filter;
	/**
	 * Stays null when no attribute names are present, because parseAttributes creates the list
	 * only on the first name.
	 */
	private List<String> attributes; 
	
	public LdapSearchRequest(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId);
		parse(body);
	}

	public LdapSearchRequest(int messageId) {
		super(messageId);
	}
	
	public String getBaseDn() {
		return baseDn;
	}
	public void setBaseDn(String baseDn) {
		this.baseDn = baseDn;
	}
	public int getScope() {
		return scope;
	}
	public void setScope(int scope) {
		this.scope = scope;
	}
	public int getDerefAliases() {
		return derefAliases;
	}
	public void setDerefAliases(int derefAliases) {
		this.derefAliases = derefAliases;
	}
	public int getSizeLimit() {
		return sizeLimit;
	}
	public void setSizeLimit(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}
	public int getTimeLimit() {
		return timeLimit;
	}
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}
	public boolean isTypesOnly() {
		return typesOnly;
	}
	public void setTypesOnly(boolean typesOnly) {
		this.typesOnly = typesOnly;
	}
	public LdapFilter getFilter() {
		return filter;
	}
	public void setFilter(LdapFilter filter) {
		this.filter = filter;
	}
	public List<String> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<String> attributes) {
		this.attributes = attributes;
	}

	public void parse(Asn1Sequence body) throws FilterParseException {
		try {
			// Parse the search request
			this.baseDn = new String(body.get(0).getOctets(), StandardCharsets.UTF_8);
			// Elements are read by fixed index 0 to 7 in schema order, so every field depends on
			// its position in the body.
			this.scope = ((AsnInteger) body.get(1)).getValue().intValue();
			this.derefAliases = ((AsnInteger) body.get(2)).getValue().intValue();
			this.sizeLimit = ((AsnInteger) body.get(3)).getValue().intValue();
			this.timeLimit = ((AsnInteger) body.get(4)).getValue().intValue();
			this.typesOnly = ((Asn1Boolean) body.get(5)).getValue();

			// Parse the filter			
			this.filter = LdapFilter.parse((Asn1TaggedObject) body.get(6));
			
			// Parse the attributes
			Asn1Sequence attributeSequence = (Asn1Sequence) body.get(7);
			parseAttributes(attributeSequence);
		} catch (IOException e) {
			throw new FilterParseException("Fehler beim Empfangen der Anforderung: " + e);
		}
	}

	/**
	 * Appends each attribute description as UTF-8 in wire order; an empty sequence adds nothing
	 * and leaves attributes null.
	 */
	private final void parseAttributes(Asn1Sequence attributeSequence) throws FilterParseException {
		try {
			for (int i = 0; i < attributeSequence.size(); i++) {
				String attribute = new String(attributeSequence.get(i).getOctets(),
											  StandardCharsets.UTF_8);
				if (this.attributes == null)
					this.attributes = new ArrayList<>();
				this.attributes.add(attribute);
				AppLogger.debug("LDAP FILTER found attribute: " + attribute);
			}
		} catch (IOException e) {
			AppLogger.error(e);
			throw new FilterParseException("Fehler beim Empfangen der Anforderung: " + e);
		}
	}

	/**
	 * A null attribute list encodes as an empty sequence, while a null base DN throws
	 * NullPointerException, which is logged and wrapped in FilterParseException.
	 */
	@Override
	protected Asn1TaggedObject encode() throws FilterParseException {
		try {
			Asn1Sequence container = new Asn1Sequence(true);
			container.add(new Asn1OctetString(this.getBaseDn().getBytes(StandardCharsets.UTF_8)));
			// Scope and alias dereferencing go out as enumerated values and the two limits as
			// integers, matching the schema above.
			container.add(new Asn1Enumerated(BigInteger.valueOf(getScope())));
			container.add(new Asn1Enumerated(BigInteger.valueOf(getDerefAliases())));
			container.add(new AsnInteger(BigInteger.valueOf(this.getSizeLimit())));
			container.add(new AsnInteger(BigInteger.valueOf(this.getTimeLimit())));
			container.add(Asn1Boolean.valueOf(this.isTypesOnly()));
			container.add(this.getFilter());
			Asn1Sequence attributes = new Asn1Sequence(true);
			List<String> list = this.getAttributes();
			if (list != null)
				for (String s : list)
					attributes.add(new Asn1OctetString(s.getBytes(StandardCharsets.UTF_8)));
			container.add(attributes);
					
			// Application tag 3 is the tag of SearchRequest in the schema above.
			return new Asn1TaggedObject(container, 3, true, false,
					true);
		} catch (Exception e) {
			AppLogger.error(e);
			throw new FilterParseException("Fehler beim Erzeugen der Suchanfrage: " + e);
		}
	}
	
}
