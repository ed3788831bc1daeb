/*
 * Delegates to CollectionUtils.toList, so the list returned is whatever that method builds.
 */
package welroren.secsignersigg;

import java.util.List;

/** Another name of {@link CollectionUtils#toList}. */
public final class ListHelper {

   private ListHelper() {
   }

   @SafeVarargs
   public static <T> List<T> asList(T... values) {
      return CollectionUtils.toList(values);
   }
}
