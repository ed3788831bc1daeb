/*
 * Decodes the body of a PDF string one byte code at a time. Each call reads from the PushbackLexer
 * and returns a ContentToken with the code and the number of source bytes consumed, or
 * ContentToken.EOF when the input ends. Literal strings resolve backslash escapes, line
 * continuations and octal codes. Hex strings pair digits and skip whitespace.
 */
package welroren.secsignersigg;

/** The two forms of PDF strings; read() takes one byte code from the string's inner bytes. */
public enum PdfStringKind {
   LITERAL_STRING {
      @Override
      public ContentToken read(PushbackLexer in) throws PdfParseException {
         int b = in.read();
         if (b < 0) {
            return ContentToken.EOF;
         }
         if (b != '\\') {
            return new ContentToken(b, 1);
         }
         int e = in.read();
         int used = 2;
         switch (e) {
            case 'n': return new ContentToken(10, 2);
            case 'r': return new ContentToken(13, 2);
            case 't': return new ContentToken(9, 2);
            case 'b': return new ContentToken(8, 2);
            case 'f': return new ContentToken(12, 2);
            // A backslash before CR, LF or CRLF is dropped, and the next character is read in its
            // place. For "\\\r\nA", used is 3 and 'A' adds 1, so the length is 4.
            case '\r':
            case '\n': {
               // a line continuation: the next byte is the character
               int next = in.read();
               if (e == '\r' && next == '\n') {
                  next = in.read();
                  used++;
               }
               if (next < 0) {
                  return ContentToken.EOF;
               }
               // The byte is pushed back and read again recursively, so it may itself start an
               // escape.
               in.unread(next);
               ContentToken t = read(in);
               t.setLength(t.getLength() + used);
               return t;
            }
            case -1: throw new PdfParseException("String ends inside an escape");
            default: {
               // Any other escaped byte, such as \( or \\, stands for itself.
               if (e < '0' || e > '7') {
                  return new ContentToken(e, 2);
               }
               int value = e - '0';
               // Reads up to three octal digits. "\101" gives 1*64 + 0*8 + 1 = 65 with length 4,
               // while "\0a" stops at 'a', pushes it back and gives 0 with length 2.
               for (int i = 0; i < 2; i++) {
                  int d = in.read();
                  if (d < '0' || d > '7') {
                     in.unread(d);
                     break;
                  }
                  value = value * 8 + d - '0';
                  used++;
               }
               // Values above 255 are cut to one byte: "\777" is 511, which gives 255.
               return new ContentToken(value & 0xFF, used);
            }
         }
      }
   },
   HEXADECIMAL_STRING {
      @Override
      public ContentToken read(PushbackLexer in) throws PdfParseException {
         int[] digits = new int[2];
         int n = 0;
         int used = 0;
         while (n < 2) {
            int b = in.read();
            if (b < 0) {
               break;
            }
            // Whitespace counts toward the consumed length even though it is skipped.
            used++;
            if (CharClassifier.isWhitespace((byte) b)) {
               continue;
            }
            int d = Character.digit(b, 16);
            if (d < 0) {
               throw new PdfParseException("Not a hex digit in string: " + (char) b);
            }
            digits[n++] = d;
         }
         // a last odd digit counts as followed by 0
         return n == 0 ? ContentToken.EOF : new ContentToken(digits[0] * 16 + digits[1], used);
      }
   };

   public abstract ContentToken read(PushbackLexer in) throws PdfParseException;
}
