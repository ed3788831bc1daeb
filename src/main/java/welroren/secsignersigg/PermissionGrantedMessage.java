package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Container for the permission granted message.
 */
public class PermissionGrantedMessage extends ServerResponse
{
  /**
   * Creates a new permission granted message.
   *
   * @param resultCode        the result code
   * @param permissionGranted whether the permission was granted
   */
  public PermissionGrantedMessage(int resultCode, boolean permissionGranted)
  {
    super(resultCode);

    // Set after super, so this code replaces the one set by the superclass.
    setCode(0x37);
    this.permissionGranted = permissionGranted;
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

    // Every failure here, including a wrong element type, is rethrown as a ParseException that
    // carries the original message.
    try
    {
      Asn1Object asnObject = sequence.get(offset++);

      if (asnObject instanceof Asn1Boolean)
        permissionGranted = ((Asn1Boolean)asnObject).getValue();
      else
        throw new ParseException("Parameter 'permissionGranted' is not of type ASNBoolean", 0);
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

    // The boolean is written directly after the superclass's fields, which is where
    // parseRequiredFields reads it.
    sequence.add(Asn1Boolean.valueOf(permissionGranted));
  }

  private boolean permissionGranted;
}
