package welroren.secsignersigg;

import java.util.Map;

/** A request with a body (POST, PUT...), optionally with HTTP Basic credentials. */
public class HttpClientRequest extends HttpRequest
{
  /**
   * @param timeout seconds
   * @param headers further request headers, or null
   * @param user, password HTTP Basic credentials, or null
   */
  public HttpClientRequest(String url, String method, int timeout, Map<String, String> headers, byte[] body,
    String contentType, String user, String password)
  {
    super(url, method);
    this.timeoutMs = timeout * 1000;
    this.useProxy = false;
    addHeaders(headers, user, password);
    this.body = body;
    this.contentType = contentType;
  }
}
