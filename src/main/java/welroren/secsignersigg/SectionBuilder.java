/*
 * Builds a FragmentSequence by adding FragmentList sections to its sections list. appendSection
 * and addSection add an empty section at the end, and replaceSection swaps one in at a given
 * index. addBytes appends decoded text to the last section, creating a first section if none
 * exists. All methods write directly into the list that getContainer exposes.
 */
package welroren.secsignersigg;

public class SectionBuilder {

   private final FragmentSequence container;

   public SectionBuilder() {

      container = new FragmentSequence();
   }

   public SectionBuilder(int paraFontsize, int lineSpacingInPercent) {

      container = new FragmentSequence(paraFontsize, lineSpacingInPercent);
   }

   public FragmentSequence getContainer() {

      return container;
   }

   public FragmentList appendSection() {

      FragmentList section = new FragmentList();
      container.sections.add(section);
      return section;
   }

   public FragmentList replaceSection(int index) {

      FragmentList section = new FragmentList();
      // The index must already exist, because List.set throws for an out-of-range index instead of
      // appending.
      container.sections.set(index, section);
      return section;
   }

   public SectionBuilder addSection() {

      appendSection();
      return this;
   }

   public SectionBuilder addBytes(byte[] data) {

      FragmentList section = currentSection();
      section.appendBytes(data);
      return this;
   }

   private final FragmentList currentSection() {

      // On an empty container the first addBytes creates a section, so callers need not add one
      // first.
      if (container.sections.isEmpty()) {
         addSection();
      }
      return lastSection();
   }

   private final FragmentList lastSection() {

      return container.sections.get(container.sections.size() - 1);
   }
}
