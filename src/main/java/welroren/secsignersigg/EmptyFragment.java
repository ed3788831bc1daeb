/*
 * A Fragment subtype that adds nothing; its text stays null.
 */
package welroren.secsignersigg;

public class EmptyFragment extends Fragment {

   public EmptyFragment() {

   }

}
