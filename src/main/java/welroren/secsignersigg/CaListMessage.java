package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Container for the CA list message.
 */
public class CaListMessage extends ServerResponse
{
  /**
   * Creates a new CA list message.
   *
   * @param resultCode       the result code
   * @param caList   the CA list
   */
  public CaListMessage(int resultCode, byte[][] caList)
  {
    super(resultCode);

    setCode(0x39);
    this.caList = caList;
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

    // Every failure in this block is rethrown as a ParseException with a "Could not decode"
    // prefix. That includes a nested element that is not an Asn1OctetString, and the
    // ParseException raised below.
    try
    {
      Asn1Object asnObject = sequence.get(offset++);

      if (asnObject instanceof Asn1Sequence)
      {
        Asn1Sequence caList = (Asn1Sequence)asnObject;
        // The array has one slot per nested element. An empty nested sequence gives a zero-length
        // array.
        this.caList = new byte[caList.size()][];

        for (int i = 0; i < this.caList.length; i++)
          this.caList[i] = ((Asn1OctetString)caList.get(i)).getOctets();
      }
      else
        throw new ParseException("Parameter 'caList' is not of type ASNSequenceOrSet", 0);
    }
    catch (Exception exception)
    {
      throw new ParseException("Could not decode required parameter: " +
                               exception.getMessage(), 0);
    }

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

    Asn1Sequence caList = new Asn1Sequence(true);

    // caList must be non-null here. The for-each loop throws NullPointerException on a null array.
    for (byte[] ca : this.caList)
      caList.add(new Asn1OctetString(ca));

    sequence.add(caList);
  }

  private byte[][] caList;
}
