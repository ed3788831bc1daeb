package welroren.secsignersigg;

/** The receiver of the XS2A access tokens: the short term and PIS tokens name it as their audience. */
public final class Xs2aAccessTokenHandler {

   private Xs2aAccessTokenHandler() {
   }
}
