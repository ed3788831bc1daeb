package welroren.secsignersigg;

import java.util.Set;

/**
 * The Class SignaturePortalAccess.
 */
public class SignaturePortalAccess extends PortalAccessBase {

   /** The page takes no path parameters, so that a call reaches the portal's access check. */
   @Override
   protected Set<Integer> getSupportedParamCounts() {
      return Set.of(0);
   }
}
