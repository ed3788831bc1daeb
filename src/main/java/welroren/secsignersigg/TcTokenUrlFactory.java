package welroren.secsignersigg;

import welroren.mobile.bo.EidConfig;

/** The TC token URLs of the alternative eID service, which takes the requested attributes in the URL. */
public final class TcTokenUrlFactory {

   private TcTokenUrlFactory() {
   }

   /** The TC token URL for the session: the service's base, the session, the attributes and the source. */
   public static String build(EidConfig config, EidRequestAttributes attributes, boolean withClient, String eidSession,
         String source) {
      String url = EidConfigService.getAlternativeTcTokenBaseUrl(config) + "/tcToken?session=" + StringHelper.urlEncode(eidSession)
            + (attributes == null ? "" : "&attributes=" + StringHelper.urlEncode(String.join(",", attributes.getNames())))
            + (source == null ? "" : "&source=" + StringHelper.urlEncode(source));
      return withClient ? "http://127.0.0.1:24727/eID-Client?tcTokenURL=" + StringHelper.urlEncode(url) : url;
   }

   /** The message the session shows while the alternative service runs. */
   public static String getStatusMessage() {
      return "The identity check runs with the alternative eID service.";
   }
}
