package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Container for the "empty" tagged message, a message without any
 * special semantics.
 */
public class EmptyTaggedMessage extends UserKeyedMessage
{
  /**
   * Creates a new "empty" tagged message.
   */
  public EmptyTaggedMessage()
  {
    // Default values are message code 0x36 and version 1.
    this(0x36, 1);
  }

  /**
   * Creates a new "empty" tagged message.
   *
   * @param  code the message code
   * @param  version the protocol version
   */
  public EmptyTaggedMessage(int code, int version)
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
    // Both overrides only delegate. This message adds no fields of its own to the UserKeyedMessage
    // layout.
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
