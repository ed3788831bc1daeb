package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/*
   SearchResultEntry ::= [APPLICATION 4] SEQUENCE {
        objectName      LDAPDN,
        attributes      PartialAttributeList }

   PartialAttributeList ::= SEQUENCE OF
                                SEQUENCE {
        type       AttributeDescription,
        vals       SET OF AttributeValue }
        
   AttributeValue ::= OCTET STRING                             
*/
public class LdapSearchResultEntry extends LdapMessage {
	private String dn;
	/**
	 * Keyed by the lower-cased attribute name, including any ";range=" suffix. The Attribute keeps
	 * the name as received.
	 */
	private HashMap<String, Attribute> attributes = new HashMap<String, Attribute>();
	/**
	 * The names of the attributes before ";range=" are stored as keys.
	 */
	private HashMap<String, String> rangeValues = new HashMap<String, String>();

	public LdapSearchResultEntry(int messageId, Asn1Sequence body) throws FilterParseException {
		super(messageId);
		parse(body);
	}

	public String getDn() {
		return dn;
	}

	/**
	 * <p>
	 * Return the names of the attributes in <code>String</code>s
	 * </p>
	 * 
	 * @return a list with the attribute names.
	 */
	public LinkedList<String> getAttributeNames() {
		LinkedList<String> attributeNames = new LinkedList<String>();
		for (Attribute attribute : attributes.values())
			attributeNames.add(attribute.getName());
		return attributeNames;
	}

	/**
	 * Returns the values of an attribute.
	 * 
	 * @param attributeName
	 * @return byte arrays with the values, null if the attribute does not exist
	 */
	public List<byte[]> getAttributeValues(String attributeName) {
		// The argument is lower-cased, so matching ignores case. A null name throws
		// NullPointerException.
		Attribute attribute = attributes.get(attributeName.toLowerCase());
		return attribute == null ? null : attribute.getValues();
	}

	/**
	 * Returns the first value for an attributes and sets the encoding to
	 * "UTF-8".
	 * 
	 * @param attributeName
	 * @return null if no value of the attributes exists.
	 */
	public String getAttributeValue(String attributeName) {
		List<byte[]> values = getAttributeValues(attributeName);
		if (values == null || values.isEmpty())
			return null;
		// Only the first value is returned, decoded as UTF-8.
		return new String(values.get(0), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the part following ";range=" in the name of an attribute, for
	 * instance "0-1499" for "member;range=0-1499".
	 * 
	 * @return null, if this is not a range value.
	 */
	public String getRange(String attributeName) {
		// Exact-key lookup, not lower-cased, unlike getAttributeValues.
		return rangeValues.get(attributeName);
	}

	public void parse(Asn1Sequence body) throws FilterParseException {
		try {
			this.dn = new String(body.get(0).getOctets(), StandardCharsets.UTF_8);			
			Asn1Sequence partialAttributeList = ((Asn1Sequence) body.get(1));		
			for (int i = 0; i < partialAttributeList.size(); i++) {
				Asn1Sequence partialAttribute = ((Asn1Sequence) partialAttributeList.get(i));
				String name = new String(partialAttribute.get(0).getOctets(), StandardCharsets.UTF_8);
				Attribute attribute = new Attribute();
				attribute.setName(name);
				Asn1Sequence values = ((Asn1Sequence) partialAttribute.get(1));
				// Each value's raw octets are kept as received, in order.
				for (int j = 0; j < values.size(); j++)
					attribute.addValue(values.get(j).getOctets());
				String key = name.toLowerCase();
				// A repeated attribute name replaces the earlier entry.
				attributes.put(key, attribute);
				int rangeIndex = key.indexOf(";range=");
				// Index 0 is excluded, so a name starting with ";range=" is not a range. Example:
				// "member;range=0-1499" gives key "member" and range "0-1499".
				if (rangeIndex > 0) {
					// The key comes from the name as received, so it keeps its original case.
					key = name.substring(0, rangeIndex);
					String rangeValue = name.substring(rangeIndex + ";range=".length());
					rangeValues.put(key, rangeValue);
				}
			}
		} catch (IOException e) {
			throw new FilterParseException("Fehler beim Einlesen der Anforderung: " + e);
		}
	}

	@Override
	protected Asn1TaggedObject encode() {
		// A null DN is encoded as empty and also stored back into the field.
		if (dn == null)
			dn = "";
		Asn1OctetString dn = new Asn1OctetString(this.dn.getBytes(StandardCharsets.UTF_8));
		Asn1Sequence partialAttributeList = new Asn1Sequence(true);
		for (Attribute attribute : attributes.values()) {
			Asn1OctetString name = new Asn1OctetString(attribute.getName().getBytes(StandardCharsets.UTF_8));
			Asn1Sequence partialAttribute = new Asn1Sequence(true);
			partialAttribute.add(name);
			Asn1Sequence values = new Asn1Sequence(false);
			for (byte[] value : attribute.getValues()) {
				values.add(new Asn1OctetString(value));
			}
			partialAttribute.add(values);
			partialAttributeList.add(partialAttribute);
		}
		byte[] value = ByteArrayUtil.concat(dn.getEncoded(), partialAttributeList.getEncoded());
		// The DN and attribute-list encodings are joined and used directly as the [APPLICATION 4]
		// content.
		return new Asn1TaggedObject(4, true, false, false, value);
	}
	
	@Override
	public String toString() {
		return dn;
	}
	
	/**
	 * An attribute name as received, plus its values in the order received.
	 */
	private class Attribute {
		private String name;
		private List<byte[]> values = new ArrayList<byte[]>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<byte[]> getValues() {
			return values;
		}

		public void addValue(byte[] value) {
			values.add(value);
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
