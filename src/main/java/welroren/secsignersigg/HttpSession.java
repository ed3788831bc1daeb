package welroren.secsignersigg;

import java.net.CookieManager;

/**
 * State shared by the HTTP requests of one session: the cookies the hosts set and the random
 * source for the pause before a request is tried again.
 */
public class HttpSession
{
  private final RandomSource random;
  private final CookieManager cookies = new CookieManager();

  public HttpSession(RandomSource random)
  {
    this.random = random;
  }

  public RandomSource getRandom()
  {
    return random;
  }

  public CookieManager getCookies()
  {
    return cookies;
  }
}
