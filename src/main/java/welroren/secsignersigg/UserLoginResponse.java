package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

public class UserLoginResponse extends ServerResponse
{
  public UserLoginResponse(String userId, int resultCode, int userStatus,
                           String serverInfo, String secPkiVersion)
  {
    // The request code 0x1a is fixed for every login response.
    super(0x1a, 1, resultCode);

    this.userId = userId;
    this.userStatus = userStatus;
    this.serverInfo = serverInfo;
    this.secPkiVersion = secPkiVersion;
  }

  /**
   * Parses the required fields from the transmitted data.
   *
   * @param sequence the response sequence holding the response data
   *
   * @return index of the element following the last decoded element
   *
   * @throws ParseException if an error occured during parsing
   */
  @Override
  public int parseRequiredFields(Asn1Sequence sequence)
    throws ParseException
  {
    // The four required fields follow the superclass's fields in this order: userId, userStatus,
    // serverInfo, secPkiVersion. addRequiredFields writes the same order.
    int offset = super.parseRequiredFields(sequence);
    Asn1Object asnObject = sequence.get(offset++);

    if (!(asnObject instanceof Asn1Utf8String))
      throw new ParseException (
        "Parameter 'userID' is not of type ASNUTF8String", 0);

    userId = asnObject.toString();

    asnObject = sequence.get(offset++);

    if (!(asnObject instanceof ASN1Enumerated))
      throw new ParseException (
        "Parameter 'userStatus' is not of type ASNEnumerated", 0);

    userStatus = ((AsnInteger)asnObject).getValue().intValue();

    asnObject = sequence.get(offset++);

    if (!(asnObject instanceof Asn1Utf8String))
      throw new ParseException (
        "Parameter 'serverInfo' is not of type ASNUTF8String", 0);

    serverInfo = asnObject.toString();

    asnObject = sequence.get(offset++);

    if (!(asnObject instanceof Asn1Utf8String))
      throw new ParseException (
        "Parameter 'secPKIVersion' is not of type ASNUTF8String", 0);

    secPkiVersion = asnObject.toString();

    return offset;
  }


  /**
   * Parses the given optional data field.
   *
   * @throws ParseException if an error occured during parsing
   */
  @Override
  public void parseOptionalField(ASN1TaggedObject asnObject)
    throws ParseException
  {
    // Tags 102, 103 and 104 are handled here. All other tags go to the superclass.
    switch (asnObject.getTagNumber())
    {
      case 102:
      {
        // A null tagged value only logs a warning. It leaves the field unchanged and does not
        // abort parsing.
        Asn1Object value = asnObject.getObject(Asn1.UTF_8_STRING);

        if (value != null)
        {
          if (!(value instanceof Asn1Utf8String))
            throw new ParseException (
              "Parameter 'identityInfoMessage' is not of type ASNUTF8String", 0);

          identityInfoMessage = value.toString();
        }
        else
          Logger.warn("Could parameter tagged as 'identityInfoMessage' is null.");

        break;
      }

      case 103:
      {
        Asn1Object value = asnObject.getObject(Asn1.UTF_8_STRING);

        if (value != null)
        {
          if (!(value instanceof Asn1Utf8String))
            throw new ParseException (
              "Parameter 'serverInfoMessage' is not of type ASNUTF8String", 0);

          serverInfoMessage = value.toString();
        }
        else
          Logger.warn("Could parameter tagged as 'serverInfoMessage' is null.");

        break;
      }

      case 104:
      {
        Asn1Object value = asnObject.getObject(Asn1.UTC_TIME);

        if (value != null)
        {
          if (!(value instanceof Asn1Time))
            throw new ParseException (
              "Parameter 'ticketExpiry' is not of type ASNTime", 0);

          ticketExpiry = ((Asn1Time)value).getDate();
        }
        else
          Logger.warn("Could parameter tagged as 'ticketExpiry' is null.");

        break;
      }

      default:
        super.parseOptionalField(asnObject);
    }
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

    sequence.add(new Asn1Utf8String(userId));
    // userStatus is encoded as an ASN.1 ENUMERATED, not a plain INTEGER.
    sequence.add(new ASN1Enumerated(BigInteger.valueOf(userStatus)));
    sequence.add(new Asn1Utf8String(serverInfo));
    sequence.add(new Asn1Utf8String(secPkiVersion));
  }

  /**
   * Adds the optional data fields to the specified ASNSequence.
   *
   * @param sequence the response sequence to be modified
   */
  @Override
  public void addOptionalFields(Asn1Sequence sequence)
  {
    super.addOptionalFields(sequence);

    // Each optional field is written only when it is non-null. It uses the same tag number that
    // parseOptionalField handles.
    if (identityInfoMessage != null)
      sequence.add(new ASN1TaggedObject (new Asn1Utf8String(identityInfoMessage),
                                       102, true));

    if (serverInfoMessage != null)
      sequence.add(new ASN1TaggedObject (new Asn1Utf8String(serverInfoMessage), 
                                       103, true));

    if (ticketExpiry != null)
      sequence.add(new ASN1TaggedObject (new Asn1Time(ticketExpiry, false), 
                                       104, true));
  }

  /** User ID */
  protected String userId;

  /** User status */
  protected int userStatus;

  /** Server info */
  private String serverInfo;

  /** Identity info message */
  private String identityInfoMessage;

  /** Server info message */
  private String serverInfoMessage;

  /** Ticket expiry date */
  private Date ticketExpiry;

  /** SecPKI version */
  private String secPkiVersion;


  /**
   * ticketExpiry is the only optional field with a setter. The two info messages are set only by
   * parsing.
   */
  public void setTicketExpiry ( Date ticketExpiry )
  {
    this.ticketExpiry = ticketExpiry;
  }
}
