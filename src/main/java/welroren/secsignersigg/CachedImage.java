package welroren.secsignersigg;

/** A pair of values: an image and its mask flag for the renderer, or any two values elsewhere. */
public class CachedImage<A, B> {
   private final A first;
   private final B second;

   public CachedImage(A first, B second) {
      this.first = first;
      this.second = second;
   }

   public static <A, B> CachedImage<A, B> of(A first, B second) {
      return new CachedImage<>(first, second);
   }

   public static <A, B> CachedImage<A, B> empty() {
      return new CachedImage<>(null, null);
   }

   public A getFirst() {
      return first;
   }

   public B getSecond() {
      return second;
   }

   public A getImage() {
      return first;
   }

   public B getMask() {
      return second;
   }
}
