package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Container for the "empty" versioned message, a message without any
 * special semantics.
 */
public class DefaultVersionedMessage extends ClientInfoBase
{
  /**
   * Creates a new "empty" versioned message.
   */
  public DefaultVersionedMessage()
  {
    // Default values are message code 0x38 and version 1.
    this(0x38, 1);
  }

  /**
   * Creates a new "empty" versioned message.
   *
   * @param  code the message code
   * @param  version the protocol version
   */
  public DefaultVersionedMessage(int code, int version)
  {
    super(code, version);
  }

  /**
   * Parses the required fields from the transmitted data.
   *
   * @param sequence the response sequence holding the response data
   *
   * @return index of the element following the last decoded element
   *
   * @throws ParseException if parsing fails
   */
  @Override
  public int parseRequiredFields(Asn1Sequence sequence)
    throws ParseException
  {
    // Both overrides only delegate. This message adds no fields, so its layout is exactly that of
    // ClientInfoBase.
    return super.parseRequiredFields(sequence);
  }

  /**
   * Adds the required data fields to the specified ASN1Sequence.
   *
   * @param sequence response sequence to be modified
   */
  @Override
  public void addRequiredFields(Asn1Sequence sequence)
    throws ParseException
  {
    super.addRequiredFields(sequence);
  }
}
