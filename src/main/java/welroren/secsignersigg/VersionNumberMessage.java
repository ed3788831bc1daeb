package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Container for the version number message.
 */
public class VersionNumberMessage extends ClientInfoBase
{
  /**
   * Creates a new version number message.
   *
   * @param code             the message code
   * @param version          the protocol version
   */
  public VersionNumberMessage(int code, int version)
  {
    super(code, version);
  }

  /**
   * Parses the required fields from the transmitted data.
   *
   * @throws ParseException if parsing fails
   */
  @Override
  public int parseRequiredFields(Asn1Sequence sequence)
    throws ParseException
  {
    int offset = super.parseRequiredFields(sequence);

    // Exactly one UTF-8 string follows the ClientInfoBase fields. addRequiredFields must write it
    // at the same position.
    Asn1Object asnObject = sequence.get(offset++);

    if (asnObject instanceof Asn1Utf8String)
      versionString = asnObject.toString();
    else
      throw new ParseException("Parameter 'versionNumber' is not of type ASNUTF8String", 0);

    return offset;
  }

  /**
   * Adds the required data fields to the specified ASNSequence.
   *
   * @param sequence the response sequence to be modified
   */
  @Override
  public void addRequiredFields(Asn1Sequence sequence)
    throws ParseException
  {
    super.addRequiredFields(sequence);

    // Writes versionString as it is. Nothing replaces a null value first.
    sequence.add(new Asn1Utf8String(versionString));
  }

  private String versionString;
}
