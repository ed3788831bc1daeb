package welroren.secsignersigg;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the outside connections the program makes: the HTTP session and further trusted
 * certificates; attempts, redirects and the jar with cacert.pem are the callers' defaults.
 * current() is null until a configuration is set; the callers then use their defaults.
 */
public class AppConfig
{
  private static volatile AppConfig current;

  private final HttpSession session = new HttpSession(new RandomSource(new SecureRandom()));
  private List<byte[]> trustedCertificates = new ArrayList<>();

  public static AppConfig current()
  {
    return current;
  }

  public static void setCurrent(AppConfig config)
  {
    current = config;
  }

  public HttpSession getSession()
  {
    return session;
  }

  public int getMaxAttempts()
  {
    return 1;
  }

  public int getMaxRedirects()
  {
    return 4;
  }

  /** The jar holding cacert.pem; null for the program's own. */
  public JarResource getJarFile()
  {
    return null;
  }

  /** Certificates (DER) trusted besides the JVM's trust store. */
  public List<byte[]> getTrustedCertificates()
  {
    return trustedCertificates;
  }

  public void setTrustedCertificates(List<byte[]> trustedCertificates)
  {
    this.trustedCertificates = trustedCertificates;
  }
}
