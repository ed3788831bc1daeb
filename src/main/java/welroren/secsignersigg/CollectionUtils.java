package welroren.secsignersigg;

import java.util.Collection;

/** Helpers for collections. */
public final class CollectionUtils {

   private CollectionUtils() {
   }

   public static boolean isNullOrEmpty(Collection<?> collection) {
      return collection == null || collection.isEmpty();
   }
}
