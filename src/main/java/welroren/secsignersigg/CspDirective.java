package welroren.secsignersigg;

/** One directive of a Content-Security-Policy, e.g. connect-src with its sources. */
public record CspDirective(String name, String value) {

   @Override
   public String toString() {
      return name + " " + value;
   }
}
