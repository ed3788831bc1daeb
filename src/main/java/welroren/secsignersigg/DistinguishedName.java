/*
 * Holds an X.500 name as a list of RDNs of OID/value pairs, and keeps three derived views in step
 * with that list: typed fields for well-known attributes, a per-OID index of value strings, and an
 * escaped string form. Parsing fills all three from an ASN.1 sequence. The setters change the list
 * through addValue, which then rebuilds the string form by reparsing a fresh instance. Encoding,
 * ordering, equality and formatting all read the RDN list, while hashCode uses only CN, O or C
 * text. The display helpers assemble readable names from title, names, organization, unit and
 * country.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Distinguished name, which parses the ASN1 DN sequence into OIDs and values.
 */
public class DistinguishedName extends Asn1Object implements Comparable<DistinguishedName>, ASN1Streamable {

	/**
	 * Maps each OID to the string values seen for it, keyed by a CertFingerprint over the encoded
	 * OID bytes; duplicates are kept, so two OUs with the same text appear twice.
	 */
	private TreeMap<CertFingerprint, Collection<String>> valueIndex = new TreeMap<CertFingerprint, Collection<String>>();
	
	/**
	 * Common names are stored in reverse sequence order, because parseDn walks the RDNs from last
	 * to first.
	 */
	private List<Asn1Object> commonNames = new ArrayList<Asn1Object>();
	/**
	 * When a name repeats one of these single attributes, parseDn leaves the value from the
	 * earliest RDN, since it walks backwards and the last assignment wins.
	 */
	private Asn1Object country;
	private Asn1Object locality;
	private Asn1Object state;
	private Asn1Object street;
	private Asn1Object organization;
	/**
	 * OUs are also in reverse sequence order; index 0 holds the OU from the last RDN after
	 * parsing, or the newest one added.
	 */
	private List<Asn1Object> organizationalUnits = new ArrayList<Asn1Object>();
	private Asn1Object userId;
	private Asn1Object domainComponent;
	private Asn1Object surname;
	private Asn1Object givenName;
	private Asn1Object initials;
	private Asn1Object title;
	private Asn1Object dnQualifier;
	private Asn1Object uniqueIdentifier;
	
	/**
	 * The escaped string with RDNs in reverse sequence order, rebuilt by parseDn and after every
	 * addValue.
	 */
	private String canonicalName;
	
	/**
	 * List of ASN1Sequence wrapped OID/Value objects
	 */
	private List<Asn1Sequence> components;

	public DistinguishedName(Asn1Sequence seq) {
		super();
		parseDn(seq);
	}
	
	/**
	 * The name starts with no components, and canonicalName stays null until the first setter runs
	 * addValue.
	 */
	public DistinguishedName() {
		super();
		components = new ArrayList<Asn1Sequence>();
	}
	
	/**
	 * Each RDN is inserted at index 0, so components keeps sequence order while the string lists
	 * the RDNs in reverse. Example: [C=DE, O=Org, CN=Host] gives "CN=Host,O=Org,C=DE". Pairs
	 * inside one multi-valued RDN are joined with '+'.
	 */
	private final void parseDn(Asn1Sequence dn) {
		commonNames = new ArrayList<Asn1Object>();
		components = new ArrayList<Asn1Sequence>(dn.size());
		StringBuilder name = new StringBuilder();
		for (int i = dn.size() - 1; i >= 0; i--) {
			Asn1Sequence rdn = (Asn1Sequence) dn.get(i);
			components.add(0, rdn);
			for (int j = 0; j < rdn.size(); j++) {
				if (j > 0) name.append('+');
				Asn1Sequence tv = (Asn1Sequence) rdn.get(j);
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)tv.get(0);
				Asn1Object val = tv.get(1);
				indexValue(oid.getEncoded(), val);
				// Attributes that have no branch assigning sn below, including USER_ID through
				// UNIQUE_IDENTIFIER, keep the OID's own short name in the string.
				String sn = oid.getShortName();
				if (oid.matches(ASN1ObjectIdentifier.COMMON_NAME)) {
					commonNames.add(val);
					sn = "CN";
				} else if (oid.matches(ASN1ObjectIdentifier.COUNTRY)) {
					country = val;
					sn = "C";
				} else if (oid.matches(ASN1ObjectIdentifier.LOCALITY)) {
					locality = val;
					sn = "L";
				} else if (oid.matches(ASN1ObjectIdentifier.STATE)) {
					state = val;
					sn = "ST";
				} else if (oid.matches(ASN1ObjectIdentifier.STREET)) {
					street = val;
					sn = "STREET";
				} else if (oid.matches(ASN1ObjectIdentifier.ORGANIZATION)) {
					organization = val;
					sn = "O";
				} else if (oid.matches(ASN1ObjectIdentifier.ORGANIZATIONAL_UNIT)) {
					organizationalUnits.add(val);
					sn = "OU";
				} else if (oid.matches(ASN1ObjectIdentifier.USER_ID)) {
					userId = val;
				} else if (oid.matches(ASN1ObjectIdentifier.DOMAIN_COMPONENT)) {
					domainComponent = val;
				} else if (oid.matches(ASN1ObjectIdentifier.SURNAME)) {
					surname = val;
				} else if (oid.matches(ASN1ObjectIdentifier.GIVEN_NAME)) {
					givenName = val;
				} else if (oid.matches(ASN1ObjectIdentifier.INITIALS)) {
					initials = val;
				} else if (oid.matches(ASN1ObjectIdentifier.TITLE)) {
					title = val;
				} else if (oid.matches(ASN1ObjectIdentifier.DN_QUALIFIER)) {
					dnQualifier = val;
				} else if (oid.matches(ASN1ObjectIdentifier.UNIQUE_IDENTIFIER)) {
					uniqueIdentifier = val;
				} 
				name.append(sn).append('=').append(escapeValue(val.toString()));
			}
			// A comma follows every RDN except index 0, which is written last.
			if (i != 0) name.append(',');
		}
		canonicalName = name.toString();
	}
	
	/**
	 * A backslash is put before , + " \ < > ; and before a leading '#' or a leading or trailing
	 * space. A newline and & ( ) ~ * = / become a backslash plus lowercase hex padded to two
	 * digits. Example: "=" (0x3d) gives "\3d", a newline gives "\0a", and " a,b" gives "\ a\,b".
	 */
	private static String escapeValue(String value) {
		StringBuilder result = new StringBuilder();
		int length = value.length();
		for (int i = 0; i < length; i++) {
			char c = value.charAt(i);
			if (c == ',' || c == '+' || c == '"' || c == '\\' || c == '<' || c == '>' || c == ';' || (c == '#' && i == 0) || (c == ' ' && (i == 0 || i == length - 1))) {
				result.append('\\');
				result.append(c);
			} else if (c == '\n' || c == '&' || c == '(' || c == ')' || c == '~' || c == '*' || c == '=' || c == '/') {
				String hex = Integer.toHexString(c);
				if (hex.length() < 2) {
					hex = "0" + hex;
				}
				result.append('\\').append(hex);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
	
	/**
	 * Builds an RDN holding a single OID/value pair.
	 */
	private static Asn1Sequence buildRdn(byte[] oid, Asn1Object value) {
		Asn1Sequence rdn = new Asn1Sequence(false);
		Asn1Sequence tv = new Asn1Sequence(true); // tuple (oid/value)
		rdn.add(tv);
		tv.add(ASN1ObjectIdentifier.of(oid));
		tv.add(value);
		return rdn;
	}
	
	/**
	 * Returns the matching OID/value pairs themselves, not the RDNs that hold them, in components
	 * order; the list is empty when none match.
	 */
	private static List<Asn1Sequence> findAllRdns(List<Asn1Sequence> components, byte[] oid) {
		List<Asn1Sequence> list = new ArrayList<Asn1Sequence>();
		for (Asn1Sequence seq : components) {
			for (int j = 0; j < seq.size(); j++) {
				Asn1Sequence tv = (Asn1Sequence) seq.get(j);
				if (((ASN1ObjectIdentifier)tv.get(0)).matches(oid)) {
					list.add(tv);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns the first matching pair in components order, or null.
	 */
	private static Asn1Sequence findFirstRdn(List<Asn1Sequence> components, byte[] oid) {
		for (Asn1Sequence seq : components) {
			for (int j = 0; j < seq.size(); j++) {
				Asn1Sequence tv = (Asn1Sequence) seq.get(j);
				if (((ASN1ObjectIdentifier)tv.get(0)).matches(oid)) {
					return tv;
				}
			}
		}
		return null;
	}
	
	/**
	 * The value of the first pair with this OID is replaced in place, except for OU, which always
	 * gets a new RDN appended. The old text is removed from valueIndex, and its list is present
	 * because each pair in components was indexed when it was parsed or added.
	 */
	private final void addValue(byte[] oid, Asn1Object value) {
		Asn1Sequence tv = findFirstRdn(components, oid);
		if (tv != null && !ASN1ObjectIdentifier.of(oid).matches(ASN1ObjectIdentifier.ORGANIZATIONAL_UNIT)) {
			valueIndex.get(new CertFingerprint(oid)).remove(tv.get(1).toString());
			tv.set(1, value); // a set value replaces the old one, each organizational unit is an entry of its own
		} else {
			Asn1Sequence rdn = buildRdn(oid, value);
			components.add(rdn);
		}
		indexValue(oid, value);
		// The string form cannot be patched in place, so it is rebuilt by parsing a new instance
		// from the updated components.
		canonicalName = new DistinguishedName(toSequence()).getCanonicalName();
	}

	/**
	 * A new sequence is built on each call, wrapping the RDN objects held in components; the
	 * encoding methods below all go through it.
	 */
	private final Asn1Sequence toSequence() {
		Asn1Sequence dn = new Asn1Sequence(true);
		for (Asn1Sequence seq : components) {
			dn.add(seq);
		}
		return dn;
	}

	/**
	 * Get the common name, several values are separated by commas
	 */
	public String getCommonName() {
		// Example: CN=a at index 0 and CN=b at index 2 give "b,a", because commonNames is in
		// reverse order.
		int size = commonNames.size();
		if (size < 1) {
			return null;
		} else if (size == 1) {
			return commonNames.get(0).toString();
		} else {
			StringBuilder values = new StringBuilder();
			for (Asn1Object value : commonNames) {
				if (values.length() > 0) {
					values.append(',');
				}
				values.append(value.toString());
			}
			return values.toString();
		}
	}

	public void setCommonName(String commonName) {
		// The whole list is replaced by one value, while addValue replaces only the first CN pair
		// in components.
		this.commonNames = new ArrayList<Asn1Object>();
		Asn1Utf8String cnValue = new Asn1Utf8String(commonName);
		this.commonNames.add(cnValue);
		addValue(ASN1ObjectIdentifier.COMMON_NAME, cnValue);
	}

	/**
	 * Get the country
	 */
	public String getCountry() {
		return null != country ? country.toString() : null;
	}

	/**
	 * Set the country field
	 * 
	 * @param country
	 *            the country
	 */
	public void setCountry(String country) {
		// Like the other setters, this stores the same new string object in the field and, through
		// addValue, in the pair.
		this.country = new Asn1Utf8String(country);
		addValue(ASN1ObjectIdentifier.COUNTRY, this.country);
	}

	/**
	 * Get the city
	 */
	public String getLocality() {
		return null != locality ? locality.toString() : null;
	}

	/**
	 * Set the locality field (city)
	 * 
	 * @param locality
	 *            the locality
	 */
	public void setLocality(String locality) {
		this.locality = new Asn1Utf8String(locality);
		addValue(ASN1ObjectIdentifier.LOCALITY, this.locality);
	}

	/**
	 * Get the state
	 */
	public String getState() {
		return null != state ? state.toString() : null;
	}

	/**
	 * Set the state field
	 * 
	 * @param state
	 *            the state
	 */
	public void setState(String state) {
		this.state = new Asn1Utf8String(state);
		addValue(ASN1ObjectIdentifier.STATE, this.state);
	}

	/**
	 * Get the street
	 */
	public String getStreet() {
		return null != street ? street.toString() : null;
	}

	/**
	 * Set the street field
	 * 
	 * @param street
	 *            the street
	 */
	public void setStreet(String street) {
		this.street = new Asn1Utf8String(street);
		addValue(ASN1ObjectIdentifier.STREET, this.street);
	}

	/**
	 * Get the organization (company name)
	 */
	public String getOrganization() {
		return null != organization ? organization.toString() : null;
	}

	/**
	 * Set the organization field
	 * 
	 * @param organization
	 *            the organization
	 */
	public void setOrganization(String organization) {
		this.organization = new Asn1Utf8String(organization);
		addValue(ASN1ObjectIdentifier.ORGANIZATION, this.organization);
	}

	/**
	 * Get the organizational unit
	 */
	public String getOrganizationalUnit() {
		// Returns the OU from the last RDN, or the one added most recently.
		return organizationalUnits.isEmpty() ? null : organizationalUnits.get(0).toString();
	}

	/**
	 * Add the organizational unit name
	 * 
	 * @param organizationalUnit
	 *            the name of the organizational unit to add
	 */
	public void addOrganizationalUnit(String organizationalUnit) {
		if (organizationalUnits.isEmpty()) {
			organizationalUnits.add(new Asn1Utf8String(""));
		}
		// The new OU goes in at index 0 so getOrganizationalUnit returns it; addValue appends it
		// as a new RDN.
		this.organizationalUnits.add(0, new Asn1Utf8String(organizationalUnit));
		addValue(ASN1ObjectIdentifier.ORGANIZATIONAL_UNIT, this.organizationalUnits.get(0)); // first value of list is the added one
	}

	/**
	 * Get the user id
	 */
	public String getUserId() {
		return null != userId ? userId.toString() : null;
	}

	/**
	 * Set the user id field
	 * 
	 * @param userId
	 *            the user id
	 */
	public void setUserId(String userId) {
		this.userId = new Asn1Utf8String(userId);
		addValue(ASN1ObjectIdentifier.USER_ID, this.userId);
	}

	/**
	 * Get the domain component
	 */
	public String getDomainComponent() {
		return null != domainComponent ? domainComponent.toString() : null;
	}

	/**
	 * Set the domain component field
	 * 
	 * @param domainComponent
	 *            the domain component
	 */
	public void setDomainComponent(String domainComponent) {
		this.domainComponent = new Asn1Utf8String(domainComponent);
		addValue(ASN1ObjectIdentifier.DOMAIN_COMPONENT, this.domainComponent);
	}

	/**
	 * Get the surname
	 */
	public String getSurname() {
		return null != surname ? surname.toString() : null;
	}

	/**
	 * Set the surname field
	 */
	public void setSurname(String surname) {
		this.surname = new Asn1Utf8String(surname);
		addValue(ASN1ObjectIdentifier.SURNAME, this.surname);
	}

	/**
	 * Get the given name
	 */
	public String getGivenName() {
		return null != givenName ? givenName.toString() : null;
	}

	/**
	 * Set the givenName field
	 */
	public void setGivenName(String givenName) {
		this.givenName = new Asn1Utf8String(givenName);
		addValue(ASN1ObjectIdentifier.GIVEN_NAME, this.givenName);
	}

	/**
	 * Get the initials
	 */
	public String getInitials() {
		return null != initials ? initials.toString() : null;
	}

	/**
	 * Set the initials field
	 * 
	 * @param initials
	 *            the initials
	 */
	public void setInitials(String initials) {
		this.initials = new Asn1Utf8String(initials);
		addValue(ASN1ObjectIdentifier.INITIALS, this.initials);
	}

	/**
	 * Get the title
	 */
	public String getTitle() {
		return null != title ? title.toString() : null;
	}

	/**
	 * Set the title field
	 * 
	 * @param title
	 *            the title
	 */
	public void setTitle(String title) {
		this.title = new Asn1Utf8String(title);
		addValue(ASN1ObjectIdentifier.TITLE, this.title);
	}
	
	/**
	 * Get the dnQualifier
	 */
	public String getDnQualifier() {
		return null != dnQualifier ? dnQualifier.toString() : null;
	} 

	/**
	 * Get the uniqueIdentifier
	 */
	public String getUniqueIdentifier() {
		return null != uniqueIdentifier ? uniqueIdentifier.toString() : null;
	}

	/**
	 * Values are only ever appended here; addValue removes the old text itself before a
	 * replacement.
	 */
	private final void indexValue(byte[] oid, Asn1Object val) {
		CertFingerprint key = new CertFingerprint(oid);
		
		Collection<String> values = valueIndex.computeIfAbsent(key, t -> new ArrayList<String>());
		
		values.add(val.toString());
	}
	
	/**
	 * Get a map with all values where the key is the OID of the value
	 */
	public NavigableMap<CertFingerprint, Collection<String>> getValueIndex() {
		// The live map is returned, so changes made by a caller alter this name's index.
		return valueIndex;
	}
	
	@Override
	public byte[] getEncoded() {
		// Each call rebuilds the sequence from components, so the result reflects any setters
		// called since parsing.
		return toSequence().getEncoded();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		toSequence().writeTo(out);
	}

	@Override
	public long getEncodedLength() {
		return toSequence().getEncodedLength();
	}

	@Override
	public long getLength() {
		return toSequence().getLength();
	}

	@Override
	public int compareTo(DistinguishedName that) {
		return ArrayUtils.compare(this.getComparableValue(), that.getComparableValue(), false);
	}
	
	@Override
	public boolean equals(Object that) {
		// Equality uses strict matching, so values with the same text compare equal even when
		// their string types differ.
		return matchesWith(that, true);
	}

	/**
	 * Does the other object match with this object?
	 * 
	 * All rdns must match in both directions.
	 * strict == true: values that are strings on both sides are compared by their text
	 * strict == false: values are compared with equals
	 */
	public boolean matchesWith(Object that, boolean strict) {
		// Each pair here must find a pair in that with the same OID and a matching value, and
		// order and RDN grouping are ignored. The final count check rejects extra pairs on the
		// other side: {CN=a} against {CN=a, O=b} passes the loop, but 1 != 2 gives false. An
		// exception, or an argument that is not a DistinguishedName, gives false.
		if (that instanceof DistinguishedName) {
			try {
				int thatValues = 0;
				for (Asn1Sequence seq : ((DistinguishedName) that).components) {
					thatValues += seq.size();
				}
				int thisValues = 0;
				for (Asn1Sequence seq1 : this.components) {
					for (int j1 = 0; j1 < seq1.size(); j1++) {
						thisValues++;
						Asn1Sequence tv1 = (Asn1Sequence) seq1.get(j1);
						List<Asn1Sequence> found = findAllRdns(((DistinguishedName) that).components, ((ASN1ObjectIdentifier)tv1.get(0)).getEncoded());
						if (found.isEmpty()) {
							return false;
						} else {
							boolean match = false;
							for (Iterator<Asn1Sequence> it2 = found.iterator(); it2.hasNext();) {
								Asn1Sequence tv2 = it2.next();
								Asn1Object obj1 = tv1.get(1);
								Asn1Object obj2 = tv2.get(1);
								if (strict == true && obj1.isString() && obj2.isString()) {
									String value1 = obj1.toString();
									String value2 = obj2.toString();
									match = value1.equals(value2);
								} else {
									match = tv1.get(1).equals(tv2.get(1));
								}
								if (match == true) {
									break;
								}
							}
							if (match == false) {
								return false;
							}
						}
					}
				}
				return thisValues == thatValues;
			} catch (Exception ex) {
				// ignore
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Only the first present value of CN, O or C is hashed, and the first four digest bytes
		// are packed big-endian: bytes 12 34 56 78 (hex) give 0x12345678.
		DigestBuilder digester = new DigestBuilder();
		if (getCommonName() != null) {
			digester.update(getCommonName().getBytes(StandardCharsets.UTF_8));
		} else if (getOrganization() != null) {
			digester.update(getOrganization().getBytes(StandardCharsets.UTF_8));
		} else if (getCountry() != null) {
			digester.update(getCountry().getBytes(StandardCharsets.UTF_8));
		}
		byte[] hash = digester.digest();
		return ((hash[0] & 255) << 24) | ((hash[1] & 255) << 16) | ((hash[2] & 255) << 8) | (hash[3] & 255);
	}

	/**
	 * Get the escaped string form of the whole DN, e.g. "CN=...,O=...,C=..."
	 */
	public String getCanonicalName() {
		return canonicalName;
	}
	
	/**
	 * Get the full name from title, given name and surname, or from title and common name
	 */
	public String getFriendlyName() {
		// Given name and surname are used only when both are set; otherwise the CN is used, with a
		// leading title removed so it is not repeated. Example: title "Dr." and CN "Dr. A B" give
		// "Dr. A B", not "Dr. Dr. A B". Returns null when there is no title, no name pair and no
		// CN.
		StringBuilder sb = new StringBuilder();
		int count = 0;
		String tempTitle = null;
		if (this.title != null) {
			tempTitle = this.title.toString();
			sb.append(this.title);
			count++;
		}
		if (this.givenName != null && this.surname != null) {
			if (count > 0) {
				sb.append(" ");
			}
			sb.append(this.givenName);
			count++;
			sb.append(" ");
			sb.append(this.surname);
			count++;
		} else {
			if (count > 0) {
				sb.append(" ");
			}
			String cn = getCommonName();
			if (null != cn) {
				if (null != tempTitle && cn.startsWith(tempTitle)) {
					sb.append(StringUtils.stripLeading(cn.substring(tempTitle.length())));
				} else {
					sb.append(cn);
				}
				count++;
			}
		}
		if (count < 1) {
			return null;
		} else {
			return sb.toString();
		}
	}

	/**
	 * Builds "title CN, O, OU" from whatever is present. The first OU is skipped when its text
	 * equals O, and country is written only when nothing else was. The result is empty rather than
	 * null when all are absent. Example: CN "host" with O and OU both "Org" gives "host, Org".
	 */
	public String toDisplayString(boolean showOrganization) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		String tempTitle = null;
		if (this.title != null) {
			tempTitle = this.title.toString();
			sb.append(this.title);
			count++;
		}
		String cn = getCommonName();
		if (cn != null) {
			if (count > 0) {
				sb.append(" ");
			}
			if (null != tempTitle && cn.startsWith(tempTitle)) {
				sb.append(StringUtils.stripLeading(cn.substring(tempTitle.length())));
			} else {
				sb.append(cn);
			}
			count++;
		}
		if (showOrganization == true) {
			if (this.organization != null) {
				if (count > 0) {
					sb.append(", ");
				}
				sb.append(this.organization);
				count++;
			}
			if (!this.organizationalUnits.isEmpty()) {
				Object ou = this.organizationalUnits.get(0);
				if (null != ou && (null == organization || !ou.toString().equals(organization.toString()))) {
					if (count > 0) {
						sb.append(", ");
					}
					sb.append(ou);
					count++;
				}
			}
		}
		if (count < 1 && this.country != null) {
			sb.append(this.country);
		}
		return sb.toString();
	}

	/**
	 * Returns the display name including organization and organizational unit
	 * 
	 * @return the display name
	 */
	public String getDisplayName() {
		return toDisplayString(true);
	}
	
	@Override
	public String format(String indent, boolean withIndent) throws ParseException {
		return formatWith(indent, withIndent, "{", "}", "\n", true, true);
	}
	
	/**
	 * Writes the optional indent, groupStart and a line break, then each pair as "OID = value"
	 * with the values indented one level deeper, and finally indent and groupEnd.
	 */
	public String formatWith(String indent, boolean withIndent, String groupStart, String groupEnd, String lineEnd, boolean newLineAfterGroupStart, boolean newLineAfterEntry) throws ParseException {
		String subindent = indent + "    ";
		
		StringBuilder out = new StringBuilder();
		if (withIndent == true) {
			out.append(indent);
		}
		
		if (groupStart != null) {
			out.append(groupStart);
		}
		
		if (newLineAfterGroupStart == true) {
			out.append(lineEnd);
		}
		
		for (Asn1Sequence rdn : components) {
			for (int j = 0; j < rdn.size(); j++) {
				Asn1Sequence tv = (Asn1Sequence) rdn.get(j);
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) tv.get(0);
				Asn1Object val = tv.get(1);
				String str;
				// TIME_OF_BIRTH values go through Asn1Time.formatTime; the cast expects that type.
				if (oid.matches(ASN1ObjectIdentifier.TIME_OF_BIRTH)) {
					str = ((Asn1Time)val).formatTime(subindent, false);
				} else {
					str = val.format(subindent, false);
				}
				out.append(oid.format(subindent, true)).append(" = ").append(str);
				
				// With newLineAfterEntry false, lineEnd is written only between pairs of the same
				// RDN, so pairs from different RDNs run together.
				if (newLineAfterEntry == true) {
					out.append(lineEnd);
				} else if (j < rdn.size() -1) {
					out.append(lineEnd);
				}
			}
		}
		
		// The indent is written before groupEnd even when withIndent is false.
		out.append(indent);
		
		if (groupEnd != null) {
			out.append(groupEnd);
		}
		
		return out.toString();
	}
}
