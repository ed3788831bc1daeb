package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * UTCTime (tag 23, two-digit year) or GeneralizedTime (tag 24), always written in UTC with Z.
 */
public class Asn1Time extends Asn1Object
{
  private final Date date;
  private final boolean generalized;

  /** @param generalized true for GeneralizedTime, false for UTCTime */
  public Asn1Time(Date date, boolean generalized)
  {
    this.date = date;
    this.generalized = generalized;
  }

  /** Reads the time text of a UTCTime or GeneralizedTime (seconds, fraction and offset optional). */
  static Asn1Time parse(byte[] content, boolean generalized) throws ParseException
  {
    String s = new String(content, StandardCharsets.US_ASCII);
    String zone = "+0000";
    int z = Math.max(s.indexOf('+'), s.indexOf('-'));
    if (z > 0) {
      zone = s.substring(z);
      s = s.substring(0, z);
    }
    else if (s.endsWith("Z"))
      s = s.substring(0, s.length() - 1);
    int dot = s.indexOf('.');
    String frac = "";
    if (dot > 0) {
      frac = (s.substring(dot + 1) + "000").substring(0, 3);
      s = s.substring(0, dot);
    }
    int dateLen = generalized ? 8 : 6;
    if (s.length() < dateLen + 4)
      throw new ParseException("Bad time value: " + s, 0);
    if (s.length() == dateLen + 4)
      s += "00";
    SimpleDateFormat f = new SimpleDateFormat((generalized ? "yyyyMMdd" : "yyMMdd") + "HHmmssSSSZ");
    if (!generalized) {
      // Two-digit years 50-99 are 19xx, 00-49 are 20xx.
      Date start = new Date(-631152000000L);
      f.set2DigitYearStart(start);
    }
    f.setLenient(false);
    return new Asn1Time(f.parse(s + (frac.isEmpty() ? "000" : frac) + zone), generalized);
  }

  public Date getDate()
  {
    return date;
  }

  @Override
  protected byte[] identifier()
  {
    return new byte[] { (byte)(generalized ? Asn1.GENERALIZED_TIME : Asn1.UTC_TIME) };
  }

  @Override
  protected byte[] body()
  {
    return pattern(generalized ? "yyyyMMddHHmmss'Z'" : "yyMMddHHmmss'Z'").getBytes(StandardCharsets.US_ASCII);
  }

  private String pattern(String pattern)
  {
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(date);
  }

  /** The time as text, prefixed with indent when start is set. */
  public String formatTime(String indent, boolean start)
  {
    return (start ? indent : "") + toString();
  }

  @Override
  public String toIndentedString(String indent, boolean start)
  {
    return formatTime(indent, start);
  }

  @Override
  public String toString()
  {
    return pattern("yyyy-MM-dd HH:mm:ss 'UTC'");
  }
}
