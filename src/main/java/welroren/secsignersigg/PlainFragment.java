/*
 * A Fragment subtype that adds nothing; its text stays null.
 */
package welroren.secsignersigg;

public class PlainFragment extends Fragment {

   public PlainFragment() {

   }

}
