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
    // Default values are request 0x38 and SecSign ID 1.
    this(0x38, 1);
  }

  /**
   * Creates a new "empty" versioned message.
   *
   * @param  request the request to be performed
   * @param  secSignId the SecSign ID
   */
  public DefaultVersionedMessage(int request, int secSignId)
  {
    super(request, secSignId);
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
