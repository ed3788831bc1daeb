/*
 * Base type for fragments; it holds text a subclass may set.
 */
package welroren.secsignersigg;

public abstract class Fragment {

   protected String text;

   Fragment() {

   }

   Fragment(String text) {

      this.text = text;
   }

   public String getText() {

      return text;
   }
}
