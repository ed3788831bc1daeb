package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/** Reads the bytes of a string operand one at a time, with one byte of push-back. */
public class PushbackLexer {
   private final PushbackInputStream in;

   public PushbackLexer(InputStream in) {
      this.in = new PushbackInputStream(in, 1);
   }

   /** The next byte, or -1 at the end. */
   int read() {
      try {
         return in.read();
      } catch (IOException e) {
         return -1;
      }
   }

   void unread(int b) {
      try {
         if (b >= 0) {
            in.unread(b);
         }
      } catch (IOException e) {
         throw new IllegalStateException(e);
      }
   }

   public int available() {
      try {
         return in.available();
      } catch (IOException e) {
         return 0;
      }
   }
}
