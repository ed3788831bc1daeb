package welroren.secsignersigg;

/**
 * A Fragment subtype that adds nothing; its text stays null.
 */
public class StyledFragment extends Fragment {

   public StyledFragment() {

   }

}
