/*
 * Fragment holding the text given to its constructor; FragmentList adds one for each append.
 */
package welroren.secsignersigg;

public class TextFragment extends Fragment {

   public TextFragment(String text) {

      super(text);
   }

}
