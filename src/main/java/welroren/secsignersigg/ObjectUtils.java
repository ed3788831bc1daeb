package welroren.secsignersigg;

/** Another name of {@link BooleanUtils} (isTrue: null counts as false). */
public final class ObjectUtils extends BooleanUtils {

   private ObjectUtils() {
   }
}
