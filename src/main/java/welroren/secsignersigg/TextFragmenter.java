package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/** Breaks a plain-text document (UTF-8) into its words: one section, one fragment per word. */
public final class TextFragmenter {

   private TextFragmenter() {
   }

   public static FragmentSequence fragment(byte[] content) {
      SectionBuilder builder = new SectionBuilder();
      FragmentList words = builder.appendSection();
      if (content != null) {
         for (String word : new String(content, StandardCharsets.UTF_8).split("\\s+")) {
            if (!word.isEmpty()) {
               words.appendText(word);
            }
         }
      }
      return builder.getContainer();
   }
}
