/*
 * Holds an ordered list of FragmentList sections with a paragraph font size and a line spacing in
 * percent; iterating yields the sections in list order. The no-argument form uses font size 0 and
 * 100 percent spacing.
 */
package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The sections of a text, each a FragmentList, with the paragraph font size and line spacing. */
public class FragmentSequence implements Iterable<FragmentList> {

   /**
    * Package-visible and mutable, so code in this package adds sections directly; the class itself
    * has no add method.
    */
   final List<FragmentList> sections = new ArrayList<>();
   private final int paraFontsize;
   private final int lineSpacingInPercent;

   public FragmentSequence() {
      this(0, 100);
   }

   public FragmentSequence(int paraFontsize, int lineSpacingInPercent) {
      this.paraFontsize = paraFontsize;
      this.lineSpacingInPercent = lineSpacingInPercent;
   }

   public int getParaFontsize() {
      return paraFontsize;
   }

   public int getLineSpacingInPercent() {
      return lineSpacingInPercent;
   }

   @Override
   public Iterator<FragmentList> iterator() {
      return sections.iterator();
   }
}
