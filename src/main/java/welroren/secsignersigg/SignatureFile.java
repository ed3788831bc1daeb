package welroren.secsignersigg;

/**
 * A file as bytes with its name and, when known, its content type and charset (an uploaded or
 * downloaded document, a certificate from a PEM list, an HTTP response body).
 */
public class SignatureFile
{
  private final byte[] content;
  private final String name;
  private String contentType;

  public SignatureFile(byte[] content, String name)
  {
    this.content = content;
    this.name = name;
  }

  public byte[] getContent()
  {
    return content;
  }

  public String getName()
  {
    return name;
  }

  public String getContentType()
  {
    return contentType;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  /** The charset named in the content type, else null. */
  public String getCharsetName()
  {
    if (contentType == null)
      return null;
    for (String part : contentType.split(";")) {
      part = part.trim();
      if (part.toLowerCase().startsWith("charset="))
        return part.substring(8).replace("\"", "").trim();
    }
    return null;
  }
}
