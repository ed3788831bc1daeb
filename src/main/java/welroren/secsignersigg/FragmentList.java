/*
 * Ordered list of fragments built by appending text. Byte input is decoded (UTF-8 by default),
 * each append adds one TextFragment, and iteration returns the fragments in insertion order.
 */
package welroren.secsignersigg;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentList implements Iterable<Fragment> {

   private List<Fragment> fragments = new ArrayList<>();

   public FragmentList() {

   }

   @Override
   public Iterator<Fragment> iterator() {

      return fragments.iterator();
   }

   public void appendBytes(byte[] data) {

      appendDecoded(data, StandardCharsets.UTF_8);
   }

   public void appendDecoded(byte[] data, Charset charSet) {

      appendText(new String(data, charSet));
   }

   public void appendText(String text) {

      fragments.add(new TextFragment(text));
   }

}
