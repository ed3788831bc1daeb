package welroren.secsignersigg;

/** Another name of {@link BooleanUtils} (isTrue: flags that may be null). */
public final class FlagHelper extends BooleanUtils {

   private FlagHelper() {
   }
}
