package welroren.secsignersigg;

import java.util.Map;

/**
 * A request without a body (GET, HEAD, DELETE...), optionally with HTTP Basic credentials.
 */
public class HttpGetRequest extends HttpRequest
{
  private final boolean logResponse;

  /**
   * @param useProxy true to go through the JVM's proxy settings, false to connect directly
   * @param headers further request headers, or null
   * @param user, password HTTP Basic credentials, or null
   * @param logResponse true to log the status and size of the response
   */
  public HttpGetRequest(String url, String method, HttpSession session, int maxAttempts, int maxRedirects,
    CertChainCheck chainCheck, boolean useProxy, int timeoutMs, Map<String, String> headers, String user,
    String password, boolean logResponse)
  {
    super(url, method);
    this.session = session;
    this.maxAttempts = maxAttempts;
    this.maxRedirects = maxRedirects;
    this.chainCheck = chainCheck;
    this.useProxy = useProxy;
    this.timeoutMs = timeoutMs;
    addHeaders(headers, user, password);
    this.logResponse = logResponse;
  }

  @Override
  public void execute() throws java.io.IOException
  {
    super.execute();
    if (logResponse)
      Logger.debug("HTTP " + method + " " + url + ": status " + getStatus() + ", " + getResponse(true).getContent().length + " bytes");
  }
}
