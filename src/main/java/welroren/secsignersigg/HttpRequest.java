package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One HTTP request to an outside host: tried up to maxAttempts times, following up to
 * maxRedirects redirects, with the TLS server chain checked by the CertChainCheck given (when
 * none is given, by the JVM's trust store). Subclasses fill in the request.
 */
public abstract class HttpRequest
{
  protected String url;
  protected String method;
  protected HttpSession session;
  protected int maxAttempts = 1;
  protected int maxRedirects = 4;
  protected CertChainCheck chainCheck;
  protected int timeoutMs = 30000;
  protected boolean useProxy = true;
  protected Map<String, String> headers = new LinkedHashMap<>();
  protected byte[] body;
  protected String contentType;
  private SignatureFile response;
  private int status;

  protected HttpRequest(String url, String method)
  {
    this.url = url;
    this.method = method;
  }

  /** Adds the further headers (or null) and, when a user is given, HTTP Basic credentials. */
  protected void addHeaders(Map<String, String> more, String user, String password)
  {
    if (more != null)
      headers.putAll(more);
    if (user != null)
      headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(
        (user + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8)));
  }

  /** Sends the request and reads the response; throws once every attempt has failed. */
  public void execute() throws IOException
  {
    IOException last = null;
    for (int attempt = 1; attempt <= Math.max(1, maxAttempts); attempt++) {
      try {
        send();
        return;
      } catch (IOException e) {
        last = e;
        Logger.warn("HTTP " + method + " " + url + " attempt " + attempt + " failed: " + e.getMessage());
        if (attempt < maxAttempts) {
          try {
            Thread.sleep(200 + (session != null ? session.getRandom().nextInt(300) : 0));
          } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            break;
          }
        }
      }
    }
    throw last;
  }

  private void send() throws IOException
  {
    String target = url;
    for (int redirects = 0; ; redirects++) {
      URI uri = URI.create(target);
      HttpURLConnection con = (HttpURLConnection)(useProxy ? uri.toURL().openConnection() : uri.toURL().openConnection(Proxy.NO_PROXY));
      con.setInstanceFollowRedirects(false);
      con.setConnectTimeout(timeoutMs);
      con.setReadTimeout(timeoutMs);
      con.setRequestMethod(method);
      if (con instanceof HttpsURLConnection && chainCheck != null)
        checkChainWith((HttpsURLConnection)con, uri.getHost());
      headers.forEach(con::setRequestProperty);
      if (session != null) {
        for (Map.Entry<String, List<String>> cookie : session.getCookies().get(uri, Map.of()).entrySet())
          con.setRequestProperty(cookie.getKey(), String.join("; ", cookie.getValue()));
      }
      if (body != null) {
        con.setDoOutput(true);
        if (contentType != null)
          con.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = con.getOutputStream()) {
          out.write(body);
        }
      }
      status = con.getResponseCode();
      if (session != null)
        session.getCookies().put(uri, con.getHeaderFields());
      String location = con.getHeaderField("Location");
      if (status >= 300 && status < 400 && location != null) {
        con.disconnect();
        if (redirects >= maxRedirects)
          throw new IOException("Too many redirects from " + url);
        target = new URL(uri.toURL(), location).toString();
        continue;
      }
      InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
      byte[] content = in == null ? new byte[0] : in.readAllBytes();
      if (in != null)
        in.close();
      String path = uri.getPath();
      response = new SignatureFile(content, path == null ? "" : path.substring(path.lastIndexOf('/') + 1));
      response.setContentType(con.getContentType());
      return;
    }
  }

  /** Lets the chain check decide on the server's certificates instead of the default trust. */
  private void checkChainWith(HttpsURLConnection con, String host) throws IOException
  {
    X509TrustManager tm = new X509TrustManager() {
      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
      {
        throw new CertificateException("Not a server");
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
      {
        try {
          PublicKeyCertificate[] certs = new PublicKeyCertificate[chain.length];
          for (int i = 0; i < chain.length; i++)
            certs[i] = new PublicKeyCertificate(chain[i].getEncoded());
          chainCheck.validate(certs, host);
        } catch (Exception e) {
          throw new CertificateException(e.getMessage(), e);
        }
      }

      @Override
      public X509Certificate[] getAcceptedIssuers()
      {
        return new X509Certificate[0];
      }
    };
    try {
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(null, new TrustManager[] { tm }, null);
      con.setSSLSocketFactory(ctx.getSocketFactory());
      // The chain check has already matched the host.
      con.setHostnameVerifier((h, s) -> true);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  /** The HTTP status of the last response. */
  public int getStatus()
  {
    return status;
  }

  /**
   * The response body as a file.
   * @param acceptErrors true to return an error status's body too, false to throw for a status
   *   of 400 and above
   */
  public SignatureFile getResponse(boolean acceptErrors) throws IOException
  {
    if (response == null)
      throw new IOException("No response from " + url);
    if (!acceptErrors && status >= 400)
      throw new IOException("HTTP " + method + " " + url + " failed with status " + status);
    return response;
  }
}
