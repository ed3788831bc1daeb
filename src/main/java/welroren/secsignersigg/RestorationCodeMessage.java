package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Container for the restoration code message.
 */
public class RestorationCodeMessage extends ServerResponse
{
  /**
   * Creates a new restoration code message.
   *
   * @param resultCode       the result code
   * @param restorationCode   the restoration code
   */
  public RestorationCodeMessage(int resultCode, String restorationCode)
  {
    super(resultCode);

    // Set after super, so this code replaces the one set by the superclass.
    setCode(0x2B);
    this.restorationCode = restorationCode;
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
    int offset = super.parseRequiredFields(sequence);

    // The restoration code is the single element directly after the superclass's fields. A
    // non-UTF8String element fails parsing.
    Asn1Object asnObject = sequence.get(offset++);

    if (asnObject instanceof Asn1Utf8String)
      restorationCode = asnObject.toString();
    else
      throw new ParseException("Parameter 'restorationCode' is not of type ASNUTF8String", 0);

    return offset;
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

    // Unlike ExtendedUserDataRequest, a null restorationCode is passed on here unchanged.
    sequence.add(new Asn1Utf8String(restorationCode)); 
  }

  private String restorationCode;
}
