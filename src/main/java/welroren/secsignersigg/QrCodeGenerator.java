package welroren.secsignersigg;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;

/**
 * Draws QR codes (ISO/IEC 18004, model 2): the text as UTF-8 in byte mode, error correction level
 * M, the smallest of the versions 1 to 10 that holds it, the mask with the lowest penalty; 4
 * pixels a module with a quiet zone of 4 modules.
 */
public final class QrCodeGenerator {

   private static final int[] ECC_PER_BLOCK = { 10, 16, 26, 18, 24, 16, 18, 22, 22, 26 };
   private static final int[] BLOCKS = { 1, 1, 1, 2, 2, 4, 4, 4, 5, 5 };
   private static final int SCALE = 4;
   private static final int BORDER = 4;

   private final int size;
   private final boolean[][] modules;
   private final boolean[][] function;

   private QrCodeGenerator(int version) {
      size = version * 4 + 17;
      modules = new boolean[size][size];
      function = new boolean[size][size];
   }

   /** The QR code of the text as an image (black on white). */
   public static BufferedImage generate(String text) {
      byte[] data = text.getBytes(StandardCharsets.UTF_8);
      for (int version = 1; version <= 10; version++) {
         int capacity = dataCodewords(version);
         if (4 + (version < 10 ? 8 : 16) + data.length * 8 <= capacity * 8) {
            QrCodeGenerator qr = new QrCodeGenerator(version);
            qr.draw(version, qr.interleave(version, encode(data, version, capacity)));
            return qr.toImage();
         }
      }
      throw new IllegalArgumentException("Text too long for a QR code: " + data.length + " bytes");
   }

   private static int rawCodewords(int version) {
      int bits = (16 * version + 128) * version + 64;
      if (version >= 2) {
         int align = version / 7 + 2;
         bits -= (25 * align - 10) * align - 55;
         if (version >= 7) {
            bits -= 36;
         }
      }
      return bits / 8;
   }

   private static int dataCodewords(int version) {
      return rawCodewords(version) - ECC_PER_BLOCK[version - 1] * BLOCKS[version - 1];
   }

   /** Mode, length, data, terminator and padding as data codewords. */
   private static byte[] encode(byte[] data, int version, int capacity) {
      byte[] out = new byte[capacity];
      int[] bit = { 0 };
      java.util.function.BiConsumer<Integer, Integer> put = (value, length) -> {
         for (int i = length - 1; i >= 0; i--, bit[0]++) {
            out[bit[0] >>> 3] |= ((value >>> i) & 1) << (7 - (bit[0] & 7));
         }
      };
      put.accept(4, 4);
      put.accept(data.length, version < 10 ? 8 : 16);
      for (byte b : data) {
         put.accept(b & 0xff, 8);
      }
      put.accept(0, Math.min(4, capacity * 8 - bit[0]));
      bit[0] = (bit[0] + 7) / 8 * 8;
      for (int pad = 0xEC; bit[0] < capacity * 8; pad ^= 0xEC ^ 0x11) {
         put.accept(pad, 8);
      }
      return out;
   }

   /** Splits the data into blocks, adds each block's Reed-Solomon codewords and interleaves them. */
   private byte[] interleave(int version, byte[] data) {
      int blocks = BLOCKS[version - 1];
      int ecc = ECC_PER_BLOCK[version - 1];
      int raw = rawCodewords(version);
      int shortBlocks = blocks - raw % blocks;
      int shortLength = raw / blocks;
      byte[] divisor = divisor(ecc);
      byte[][] parts = new byte[blocks][];
      for (int i = 0, k = 0; i < blocks; i++) {
         int length = shortLength - ecc + (i < shortBlocks ? 0 : 1);
         byte[] block = java.util.Arrays.copyOfRange(data, k, k + length);
         k += length;
         parts[i] = java.util.Arrays.copyOf(block, shortLength + 1);
         byte[] remainder = remainder(block, divisor);
         System.arraycopy(remainder, 0, parts[i], shortLength + 1 - ecc, ecc);
      }
      byte[] result = new byte[raw];
      int n = 0;
      for (int i = 0; i < parts[0].length; i++) {
         for (int j = 0; j < blocks; j++) {
            if (i != shortLength - ecc || j >= shortBlocks) {
               result[n++] = parts[j][i];
            }
         }
      }
      return result;
   }

   private static int multiply(int x, int y) {
      int z = 0;
      for (int i = 7; i >= 0; i--) {
         z = (z << 1) ^ ((z >>> 7) * 0x11D);
         z ^= ((y >>> i) & 1) * x;
      }
      return z;
   }

   private static byte[] divisor(int degree) {
      byte[] result = new byte[degree];
      result[degree - 1] = 1;
      int root = 1;
      for (int i = 0; i < degree; i++) {
         for (int j = 0; j < degree; j++) {
            result[j] = (byte) multiply(result[j] & 0xff, root);
            if (j + 1 < degree) {
               result[j] ^= result[j + 1];
            }
         }
         root = multiply(root, 2);
      }
      return result;
   }

   private static byte[] remainder(byte[] data, byte[] divisor) {
      byte[] result = new byte[divisor.length];
      for (byte b : data) {
         int factor = (b ^ result[0]) & 0xff;
         System.arraycopy(result, 1, result, 0, result.length - 1);
         result[result.length - 1] = 0;
         for (int i = 0; i < result.length; i++) {
            result[i] ^= multiply(divisor[i] & 0xff, factor);
         }
      }
      return result;
   }

   private void set(int x, int y, boolean dark) {
      modules[y][x] = dark;
      function[y][x] = true;
   }

   private void draw(int version, byte[] codewords) {
      for (int i = 0; i < size; i++) {
         set(6, i, i % 2 == 0);
         set(i, 6, i % 2 == 0);
      }
      for (int[] c : new int[][] { { 3, 3 }, { size - 4, 3 }, { 3, size - 4 } }) {
         for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
               int d = Math.max(Math.abs(dx), Math.abs(dy));
               if (c[0] + dx >= 0 && c[0] + dx < size && c[1] + dy >= 0 && c[1] + dy < size) {
                  set(c[0] + dx, c[1] + dy, d != 2 && d != 4);
               }
            }
         }
      }
      if (version >= 2) {
         int count = version / 7 + 2;
         int step = (version * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
         int[] at = new int[count];
         at[0] = 6;
         for (int i = count - 1, pos = size - 7; i >= 1; i--, pos -= step) {
            at[i] = pos;
         }
         for (int i = 0; i < count; i++) {
            for (int j = 0; j < count; j++) {
               if (!(i == 0 && j == 0 || i == 0 && j == count - 1 || i == count - 1 && j == 0)) {
                  for (int dy = -2; dy <= 2; dy++) {
                     for (int dx = -2; dx <= 2; dx++) {
                        set(at[i] + dx, at[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                     }
                  }
               }
            }
         }
      }
      drawFormat(0);
      if (version >= 7) {
         int rem = version;
         for (int i = 0; i < 12; i++) {
            rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
         }
         int bits = version << 12 | rem;
         for (int i = 0; i < 18; i++) {
            boolean bit = ((bits >>> i) & 1) != 0;
            set(size - 11 + i % 3, i / 3, bit);
            set(i / 3, size - 11 + i % 3, bit);
         }
      }
      int i = 0;
      for (int right = size - 1; right >= 1; right -= 2) {
         if (right == 6) {
            right = 5;
         }
         for (int vert = 0; vert < size; vert++) {
            for (int j = 0; j < 2; j++) {
               int x = right - j;
               int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
               if (!function[y][x] && i < codewords.length * 8) {
                  modules[y][x] = ((codewords[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                  i++;
               }
            }
         }
      }
      int best = 0;
      long bestPenalty = Long.MAX_VALUE;
      for (int mask = 0; mask < 8; mask++) {
         applyMask(mask);
         drawFormat(mask);
         long penalty = penalty();
         if (penalty < bestPenalty) {
            best = mask;
            bestPenalty = penalty;
         }
         applyMask(mask);
      }
      applyMask(best);
      drawFormat(best);
   }

   /** The format information: level M (bits 00) and the mask, BCH-protected, in both copies. */
   private void drawFormat(int mask) {
      int data = mask;
      int rem = data;
      for (int i = 0; i < 10; i++) {
         rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
      }
      int bits = (data << 10 | rem) ^ 0x5412;
      for (int i = 0; i <= 5; i++) {
         set(8, i, bit(bits, i));
      }
      set(8, 7, bit(bits, 6));
      set(8, 8, bit(bits, 7));
      set(7, 8, bit(bits, 8));
      for (int i = 9; i < 15; i++) {
         set(14 - i, 8, bit(bits, i));
      }
      for (int i = 0; i < 8; i++) {
         set(size - 1 - i, 8, bit(bits, i));
      }
      for (int i = 8; i < 15; i++) {
         set(8, size - 15 + i, bit(bits, i));
      }
      set(8, size - 8, true);
   }

   private static boolean bit(int value, int i) {
      return ((value >>> i) & 1) != 0;
   }

   private void applyMask(int mask) {
      for (int y = 0; y < size; y++) {
         for (int x = 0; x < size; x++) {
            boolean invert;
            switch (mask) {
               case 0: invert = (x + y) % 2 == 0; break;
               case 1: invert = y % 2 == 0; break;
               case 2: invert = x % 3 == 0; break;
               case 3: invert = (x + y) % 3 == 0; break;
               case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
               case 5: invert = x * y % 2 + x * y % 3 == 0; break;
               case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
               default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
            }
            modules[y][x] ^= invert && !function[y][x];
         }
      }
   }

   /** Penalty of runs of five or more, 2x2 blocks and dark/light imbalance. */
   private long penalty() {
      long result = 0;
      int dark = 0;
      for (int a = 0; a < size; a++) {
         int rowRun = 0;
         int colRun = 0;
         for (int b = 0; b < size; b++) {
            rowRun = b > 0 && modules[a][b] == modules[a][b - 1] ? rowRun + 1 : 1;
            colRun = b > 0 && modules[b][a] == modules[b - 1][a] ? colRun + 1 : 1;
            result += (rowRun == 5 ? 3 : rowRun > 5 ? 1 : 0) + (colRun == 5 ? 3 : colRun > 5 ? 1 : 0);
            dark += modules[a][b] ? 1 : 0;
            if (a > 0 && b > 0 && modules[a][b] == modules[a - 1][b] && modules[a][b] == modules[a][b - 1]
                  && modules[a][b] == modules[a - 1][b - 1]) {
               result += 3;
            }
         }
      }
      return result + Math.abs(dark * 20L - size * size * 10L) / (size * size) * 10;
   }

   private BufferedImage toImage() {
      int pixels = (size + 2 * BORDER) * SCALE;
      BufferedImage image = new BufferedImage(pixels, pixels, BufferedImage.TYPE_BYTE_BINARY);
      for (int y = 0; y < pixels; y++) {
         for (int x = 0; x < pixels; x++) {
            int mx = x / SCALE - BORDER;
            int my = y / SCALE - BORDER;
            boolean darkModule = mx >= 0 && my >= 0 && mx < size && my < size && modules[my][mx];
            image.setRGB(x, y, darkModule ? 0xFF000000 : 0xFFFFFFFF);
         }
      }
      return image;
   }
}
