/*
 * Splits a content stream into commands in one forward pass. Operand tokens are collected until a
 * bare word appears, which becomes a PdfCommand holding the operator's bytes packed into an int
 * and the operands gathered so far. White space and comments are skipped, and closing delimiters
 * and braces left outside any token are dropped. BI is handled where it stands, by scanning ahead
 * for a standalone ID and EI, so the image data, which may hold any bytes, is never split into
 * tokens.
 */
package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a content stream into operators with raw operand tokens: names keep their slash,
 * strings their parentheses or angle brackets, arrays and dictionaries their brackets. An inline
 * image comes as BI, then ID with one operand (the header, the word ID, one white-space byte and
 * the data), then EI.
 */
public final class ContentParser {

   private ContentParser() {
   }

   public static List<PdfCommand> parse(byte[] data) {
      List<PdfCommand> commands = new ArrayList<>();
      List<byte[]> operands = new ArrayList<>();
      int i = 0;
      while (i < data.length) {
         byte c = data[i];
         if (CharClassifier.isWhitespace(c)) {
            i++;
            continue;
         }
         // A comment runs to the line end; the line-end byte itself is skipped by the white-space
         // check.
         if (c == '%') {
            while (i < data.length && data[i] != '\n' && data[i] != '\r') {
               i++;
            }
            continue;
         }
         int start = i;
         if (c == '(' || c == '[' || c == '<') {
            i = skipToken(data, i);
         } else if (c == ')' || c == ']' || c == '>' || c == '{' || c == '}') {
            i++;
            continue;
         } else {
            // The first byte is taken unconditionally, so a name such as "/F1" keeps its slash;
            // the token then runs up to white space or a delimiter, e.g. "0 0 m" gives "0", "0",
            // "m".
            i++;
            while (i < data.length && !CharClassifier.isWhitespace(data[i])
                  && !CharClassifier.isDelimiter(data[i])) {
               i++;
            }
         }
         byte[] token = Arrays.copyOfRange(data, start, i);
         // Names, strings, arrays, dictionaries, numbers (judged by their first byte) and the
         // three keywords are operands; any other word ends a command.
         if (c == '/' || c == '(' || c == '[' || c == '<' || CharClassifier.isNumberChar(c)
               || isWord(token, "true") || isWord(token, "false") || isWord(token, "null")) {
            operands.add(token);
            continue;
         }
         if (isWord(token, "BI")) {
            // BI gets no operands, and operands still pending are dropped at the reset below.
            commands.add(new PdfCommand(pack(token), new ArrayList<>()));
            int id = findKeyword(data, i, "ID");
            int ei = findKeyword(data, id + 3, "EI");
            // The white-space byte before EI is not part of the data.
            int end = ei > 0 && CharClassifier.isWhitespace(data[ei - 1]) ? ei - 1 : ei;
            List<byte[]> image = new ArrayList<>();
            // The upper bound is at least just past ID and its following byte, so the range never
            // ends before it starts, even when EI is missing and ei equals data.length.
            image.add(Arrays.copyOfRange(data, i, Math.max(end, Math.min(id + 3, data.length))));
            commands.add(new PdfCommand(pack("ID".getBytes()), image));
            commands.add(new PdfCommand(pack("EI".getBytes()), new ArrayList<>()));
            operands = new ArrayList<>();
            // Moves past EI; when EI was not found, this reaches the end and parsing stops.
            i = Math.min(ei + 2, data.length);
            continue;
         }
         // The command keeps this list, so a new one is started rather than clearing it.
         commands.add(new PdfCommand(pack(token), operands));
         operands = new ArrayList<>();
      }
      return commands;
   }

   /**
    * Each byte is shifted in, e.g. "Tj" gives 0x546A; of a token longer than four bytes only the
    * last four count.
    */
   private static int pack(byte[] token) {
      int op = 0;
      for (byte b : token) {
         op = (op << 8) | (b & 0xFF);
      }
      return op;
   }

   private static boolean isWord(byte[] token, String word) {
      return Arrays.equals(token, word.getBytes());
   }

   /** Index of the keyword standing alone (white space before and after) from start on. */
   private static int findKeyword(byte[] data, int start, String word) {
      // Starting at 1 keeps data[i - 1] in bounds, so a keyword in the very first byte is never
      // found; a miss returns data.length.
      for (int i = Math.max(start, 1); i + 1 < data.length; i++) {
         if (data[i] == word.charAt(0) && data[i + 1] == word.charAt(1)
               && CharClassifier.isWhitespace(data[i - 1])
               && (i + 2 == data.length || CharClassifier.isWhitespace(data[i + 2]))) {
            return i;
         }
      }
      return data.length;
   }

   /** The end of a string, hex string, array or dictionary starting at i, nesting counted. */
   private static int skipToken(byte[] data, int i) {
      // depth counts open brackets and << pairs; strings and hex strings are skipped inline
      // without changing it.
      int depth = 0;
      while (i < data.length) {
         byte c = data[i];
         if (c == '(') {
            int parens = 0;
            for (i++; i < data.length; i++) {
               // A backslash skips the escaped byte, so \( and \) do not change the nesting.
               if (data[i] == '\\') {
                  i++;
               } else if (data[i] == '(') {
                  parens++;
               } else if (data[i] == ')' && parens-- == 0) {
                  break;
               }
            }
            i++;
         } else if (c == '<' && i + 1 < data.length && data[i + 1] == '<') {
            depth++;
            i += 2;
         } else if (c == '<') {
            while (i < data.length && data[i] != '>') {
               i++;
            }
            i++;
         } else if (c == '>' && i + 1 < data.length && data[i + 1] == '>') {
            depth--;
            i += 2;
         } else if (c == '[') {
            depth++;
            i++;
         } else if (c == ']') {
            depth--;
            i++;
         } else {
            i++;
         }
         // A top-level string or hex string leaves depth at 0 and returns just past it; inside an
         // array or dictionary the scan goes on until the matching close brings depth back to 0.
         if (depth <= 0) {
            return Math.min(i, data.length);
         }
      }
      return data.length;
   }
}
