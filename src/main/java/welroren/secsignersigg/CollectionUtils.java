package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Helpers for collections. */
public final class CollectionUtils {

   private CollectionUtils() {
   }

   public static boolean isNullOrEmpty(Collection<?> collection) {
      return collection == null || collection.isEmpty();
   }

   /** The strings joined with the separator between them. */
   public static String join(Collection<String> values, String separator) {
      return String.join(separator, values);
   }

   /** A new, modifiable list holding the array's elements. */
   @SafeVarargs
   public static <T> List<T> toList(T... values) {
      return new ArrayList<>(Arrays.asList(values));
   }

   /** A new, modifiable set holding the array's elements in their order. */
   @SafeVarargs
   public static <T> Set<T> toSet(T... values) {
      return new LinkedHashSet<>(Arrays.asList(values));
   }

   public static int size(Collection<?> collection) {
      return collection == null ? 0 : collection.size();
   }

   public static boolean isNotEmpty(Collection<?> collection) {
      return !isNullOrEmpty(collection);
   }

   public static boolean isEmpty(Collection<?> collection) {
      return isNullOrEmpty(collection);
   }

   /** The same as toSet. */
   @SafeVarargs
   public static <T> Set<T> asSet(T... values) {
      return toSet(values);
   }
}
