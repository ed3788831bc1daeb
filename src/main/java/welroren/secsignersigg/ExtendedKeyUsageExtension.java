/*
 * Represents an extended key usage extension as a list of key purpose OIDs, kept both as the ASN.1
 * sequence and as one boolean per recognized purpose. One constructor reads a parsed SEQUENCE and
 * sorts each OID into a flag or the unknown list; the other builds the sequence from flags and
 * marks the extension critical. entries is the same object as value in both cases, so what format
 * prints is what CertExtension encodes. Getters expose the flags and a read-only view of
 * unrecognized OIDs.
 */
package welroren.secsignersigg;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtendedKeyUsageExtension extends CertExtension
{
  /**
   * The same sequence object as value; format walks it in stored order.
   */
  private Asn1Sequence entries;
  // One flag per recognized key purpose OID; any other OID is kept in unknownOids
  private boolean keyPurpose1;
  private boolean keyPurpose2;
  private boolean keyPurpose3;
  private boolean keyPurpose4;
  private boolean keyPurpose5;
  private boolean keyPurpose6;
  private boolean keyPurpose7;
  private boolean keyPurpose8;
  private boolean keyPurpose9;
  private boolean keyPurpose10;
  private boolean keyPurpose11;
  private List<Asn1ObjectIdentifier> unknownOids = new ArrayList<>();

  /**
   * Every element must be an OID, or a ClassCastException is thrown. A repeated known OID just
   * sets its flag again, while a repeated unknown OID is added once for each occurrence.
   */
  public ExtendedKeyUsageExtension(Asn1ObjectIdentifier certExtId, boolean certExtCritical, Asn1Object value)
  {
    this.extensionId = certExtId;
    this.critical = certExtCritical;
    this.value = value;

    this.entries = ((Asn1Sequence)value);
    for (int i = 0; i < this.entries.size(); i++) {
      // Each entry is compared with equals against a fresh instance per OID, tested in a fixed
      // order with 5 before 4 and 8 before 7; an empty sequence leaves every flag false and
      // unknownOids empty.
      Asn1ObjectIdentifier entry = (Asn1ObjectIdentifier)this.entries.getObjectAt(i);
      if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_1)))
        this.keyPurpose1 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_2)))
        this.keyPurpose2 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_3)))
        this.keyPurpose3 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_5)))
        this.keyPurpose5 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_4)))
        this.keyPurpose4 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_6)))
        this.keyPurpose6 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_8)))
        this.keyPurpose8 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_7)))
        this.keyPurpose7 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_9)))
        this.keyPurpose9 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_10)))
        this.keyPurpose10 = true;
      else if (entry.equals(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_11))) {
        this.keyPurpose11 = true;
      }
      else
        this.unknownOids.add(entry);
    }
  }

  /**
   * Builds the extension from flags instead of parsed input. There is no keyPurpose8 parameter, so
   * getKeyPurpose8 is false and that OID is never written for objects made here; unknownOids stays
   * empty.
   */
  public ExtendedKeyUsageExtension(boolean keyPurpose1, boolean keyPurpose2, boolean keyPurpose3, boolean keyPurpose4, boolean keyPurpose5, boolean keyPurpose6, boolean keyPurpose7, boolean keyPurpose9, boolean keyPurpose10, boolean keyPurpose11)
  {
    // critical is true, so CertExtension writes the BOOLEAN TRUE even though criticalOverride
    // stays false.
    this.critical = true;
    this.extensionId = Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_EXTENDED_KEY_USAGE);

    this.keyPurpose1 = keyPurpose1;
    this.keyPurpose2 = keyPurpose2;
    this.keyPurpose3 = keyPurpose3;
    this.keyPurpose5 = keyPurpose5;
    this.keyPurpose4 = keyPurpose4;
    this.keyPurpose6 = keyPurpose6;
    this.keyPurpose7 = keyPurpose7;
    this.keyPurpose9 = keyPurpose9;

    this.keyPurpose10 = keyPurpose10;
    this.keyPurpose11 = keyPurpose11;
    // OIDs are appended in the order 1, 2, 3, 5, 4, 6, 7, 9, 10, 11; for example keyPurpose2 and
    // keyPurpose4 true gives a two-element sequence of those OIDs in that order, and all false
    // gives an empty sequence.
    this.entries = new Asn1Sequence(true);
    if (keyPurpose1)
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_1));
    if (keyPurpose2) {
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_2));
    }
    if (keyPurpose3) {
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_3));
    }
    if (keyPurpose5) {
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_5));
    }
    if (keyPurpose4) {
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_4));
    }
    if (keyPurpose6) {
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_6));
    }
    if (keyPurpose7) {
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_7));
    }

    if (keyPurpose9) {
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_9));
    }
    if (keyPurpose10) {
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_10));
    }
    if (keyPurpose11) {
      this.entries.add(Asn1ObjectIdentifier.getInstance(Asn1ObjectIdentifier.OID_KEY_PURPOSE_11));
    }

    // Sharing the object means toSequence encodes exactly these entries.
    this.value = this.entries;
  }

  public boolean getKeyPurpose1()
  {
    return this.keyPurpose1;
  }

  public boolean getKeyPurpose2() {
    return this.keyPurpose2;
  }

  public boolean getKeyPurpose3() {
    return this.keyPurpose3;
  }

  public boolean getKeyPurpose4() {
    return this.keyPurpose4;
  }

  public boolean getKeyPurpose5() {
    return this.keyPurpose5;
  }

  public boolean getKeyPurpose6() {
    return this.keyPurpose6;
  }

  public boolean getKeyPurpose7() {
    return this.keyPurpose7;
  }

  public boolean getKeyPurpose8() {
    return this.keyPurpose8;
  }

  public boolean getKeyPurpose9() {
    return this.keyPurpose9;
  }

  public boolean getKeyPurpose10() {
    return this.keyPurpose10;
  }

  public boolean getKeyPurpose11() {
    return this.keyPurpose11;
  }

  /**
   * Returns a read-only view that reflects the live list, though nothing after construction adds
   * to it.
   */
  public List<Asn1ObjectIdentifier> getUnknownOids() {
    return Collections.unmodifiableList(this.unknownOids);
  }

  @Override
  public String format(String indent, boolean doIndent)
    throws ParseException
  {
    // Output starts with indent when doIndent is set, then puts each entry on its own line,
    // formatted with a four-space deeper indent. There is no trailing newline, and an empty
    // sequence yields only the indent or an empty string.
    StringBuilder ret = new StringBuilder();
    String extIndent = indent + "    ";
    if (doIndent)
      ret.append(indent);
    for (int i = 0; i < this.entries.size(); i++) {
      ret.append('\n');
      ret.append(this.entries.getObjectAt(i).format(extIndent, true));
    }

    return ret.toString();
  }
}
