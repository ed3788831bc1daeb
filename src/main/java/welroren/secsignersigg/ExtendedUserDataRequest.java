/*
 * Carries a message with code 0x3B made of twelve UTF-8 strings plus an optional byte payload, and
 * converts it to and from an ASN.1 sequence. parseRequiredFields and addRequiredFields handle the
 * twelve strings in one fixed order, after whatever fields the superclass reads or writes first.
 * parseOptionalField and addOptionalFields handle the payload under tag 112. The setters fill the
 * fields before encoding, and emailAddress holds the fifth position in that order.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class ExtendedUserDataRequest extends ServerResponse
{
  public ExtendedUserDataRequest ( int resultCode )
  {
    super ( resultCode );
    setCode ( 0x3B );
  }

  /**
   * Positions one to twelve on the wire follow this declaration order in both parseRequiredFields
   * and addRequiredFields, so reordering one side alone shifts values into the wrong fields; a
   * null here is encoded as an empty string.
   */
  private String firstString;
  private String secondString;
  private String thirdString;
  private String fourthString;
  private String emailAddress;
  private String sixthString;
  private String seventhString;

  private String eighthString;
  private String ninthString;
  private String tenthString;
  private String eleventhString;
  private String twelfthString;
  
  /**
   * Optional bytes carried under tag 112; while null, addOptionalFields writes nothing for them.
   */
  private byte[] payload;


  @Override
  public int parseRequiredFields ( Asn1Sequence sequence )
    throws ParseException
  {
    // Superclass fields come first, and the returned offset is where the first of the twelve
    // strings sits; if it returns 2, the strings are read from indexes 2 to 13 and 14 is returned.
    int offset = super.parseRequiredFields ( sequence );
    Asn1Object asnObject = sequence.get ( offset++ );

    // Each position must hold a UTF-8 string; any other type aborts parsing with a ParseException,
    // and fields already assigned by earlier steps keep their newly parsed values.
    if ( asnObject instanceof Asn1Utf8String )
      this.firstString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.secondString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.thirdString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.fourthString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.emailAddress = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.sixthString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.seventhString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );





    // Positions eight to twelve follow with the same type check and the same abort on mismatch.
    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.eighthString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.ninthString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.tenthString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.eleventhString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    asnObject = sequence.get ( offset++ );

    if ( asnObject instanceof Asn1Utf8String )
      this.twelfthString = asnObject.toString ( );
    else
      throw new ParseException (
        "Parameter is not of type ASNUTF8String", 0 );

    // The offset now points past the twelfth string, so a caller can continue with the elements
    // that follow.
    return offset;
  }

  /**
   * Parses the given optional data field.
   *
   * @throws ParseException if parsing fails
   */
  @Override
  public void parseOptionalField(ASN1TaggedObject asnObject)
    throws ParseException
  {
	  // Only tag 112 is handled here; every other tag is passed to the superclass.
	  switch ( asnObject.getTagNumber ( ) )
	    {
	      case 112 :
	        try
	          {
	            // The tagged content is read as an octet string; a failure while reading or
	            // casting is only logged, so parsing goes on and payload keeps whatever value it
	            // had before.
	            Asn1OctetString octetString = ( Asn1OctetString )asnObject.getObject ( Asn1.OCTET_STRING );
	            this.payload = octetString.getOctets ( );
	          }
	          catch ( Exception exception )
	          {
	            Logger.logException ( exception );
	          }

	        break;

	      default :
	        super.parseOptionalField ( asnObject );
	    }
  }

  @Override
  public void addRequiredFields ( Asn1Sequence sequence )
    throws ParseException
  {
    super.addRequiredFields ( sequence );
    // A null string is written as an empty UTF-8 string, so after a round trip the receiver sees
    // an empty string rather than null in that position.
    sequence.add ( new Asn1Utf8String ( this.firstString == null ?
                                      "" : this.firstString ) );
    sequence.add ( new Asn1Utf8String ( this.secondString == null ?
                                      "" : this.secondString ) );
    sequence.add ( new Asn1Utf8String ( this.thirdString == null ?
                                      "" : this.thirdString ) );
    sequence.add ( new Asn1Utf8String ( this.fourthString == null ?
                                      "" : this.fourthString ) );
    sequence.add ( new Asn1Utf8String ( this.emailAddress == null ?
                                      "" : this.emailAddress ) );
    sequence.add ( new Asn1Utf8String ( this.sixthString == null ?
                                      "" : this.sixthString ) );
    sequence.add ( new Asn1Utf8String ( this.seventhString == null ?
                                      "" : this.seventhString ) );

    sequence.add ( new Asn1Utf8String ( this.eighthString == null ?
                                      "" : this.eighthString ) );
    sequence.add ( new Asn1Utf8String ( this.ninthString == null ?
                                      "" : this.ninthString ) );
    sequence.add ( new Asn1Utf8String ( this.tenthString == null ?
                                      "" : this.tenthString ) );
    sequence.add ( new Asn1Utf8String ( this.eleventhString == null ?
                                      "" : this.eleventhString ) );
    sequence.add ( new Asn1Utf8String ( this.twelfthString == null ?
                                      "" : this.twelfthString ) );
  }

  /**
   * Adds the optional data fields to the specified ASNSequence.
   *
   * @param sequence the response sequence to be modified
   */
  @Override
  public void addOptionalFields(Asn1Sequence sequence)
  {
    // Superclass optional fields are added first, then the payload under tag 112, the same tag
    // parseOptionalField reads back.
    super.addOptionalFields(sequence);

    if (payload != null)
      sequence.add(new ASN1TaggedObject(new Asn1OctetString(payload), 112, true));
  }


  public void setFirstString ( String firstString )
  {
    this.firstString = firstString;
  }


  public void setSecondString ( String secondString )
  {
    this.secondString = secondString;
  }


  public void setThirdString ( String thirdString )
  {
    this.thirdString = thirdString;
  }


  public void setFourthString ( String fourthString )
  {
    this.fourthString = fourthString;
  }


  /**
   * The inherited e-mail setter stores into emailAddress, which is the fifth string in the encoded
   * sequence.
   */
  @Override
  public void setEmailAddress ( String emailAddress )
  {
    this.emailAddress = emailAddress;
  }


  public void setSixthString ( String sixthString )
  {
    this.sixthString = sixthString;
  }


  public void setSeventhString ( String seventhString )
  {
    this.seventhString = seventhString;
  }

  /**
	 * @param eighthString the eighthString to set
	 */
	public void setEighthString(String eighthString) {
		this.eighthString = eighthString;
	}

	/**
	 * @param ninthString the ninthString to set
	 */
	public void setNinthString(String ninthString) {
		this.ninthString = ninthString;
	}

	/**
	 * @param tenthString the tenthString to set
	 */
	public void setTenthString(String tenthString) {
		this.tenthString = tenthString;
	}

	/**
	 * @param eleventhString the eleventhString to set
	 */
	public void setEleventhString(String eleventhString) {
		this.eleventhString = eleventhString;
	}

	/**
	 * @param twelfthString the twelfthString to set
	 */
	public void setTwelfthString(String twelfthString) {
		this.twelfthString = twelfthString;
	}

/**
	 * @param payload the payload to set
	 */
	public void setPayload(byte[] payload) {
		// Stores the array reference as given, so later changes to the caller's array appear in
		// the next encoding.
		this.payload = payload;
	}
}
