package welroren.secsignersigg;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType3CharProc;
import org.apache.pdfbox.pdmodel.font.PDType3Font;
import org.apache.pdfbox.pdmodel.font.PDVectorFont;

/**
 * A font of a page's resources. PDFBox reads its widths, encoding, ToUnicode map, CMap and
 * outlines (embedded, or a substitute for a font that is not embedded). Outlines come in glyph
 * space, y up, and the font matrix takes them to text space.
 */
public class PdfFont {
   private final PDFont font;

   PdfFont(PDFont font) {
      this.font = font;
   }

   /** The advance of the glyph in text-space units for size 1. */
   public float getWidth(int code) {
      try {
         return font.getDisplacement(code).getX();
      } catch (IOException e) {
         return 0;
      }
   }

   public boolean isComposite() {
      return font instanceof PDType0Font;
   }

   /** Composite fonts are read with two-byte codes (Identity and UCS-2 CMaps). */
   public boolean isTwoByteEncoding() {
      return isComposite();
   }

   public FontType getFontType() {
      if (font instanceof PDType0Font) {
         return FontType.TYPE0;
      } else if (font instanceof PDType3Font) {
         return FontType.TYPE3;
      }
      return font instanceof PDTrueTypeFont ? FontType.TRUETYPE : FontType.TYPE1;
   }

   /** The content stream of a Type 3 glyph, or null. */
   public byte[] getCharProc(int code) {
      PDType3CharProc proc = font instanceof PDType3Font ? ((PDType3Font) font).getCharProc(code) : null;
      if (proc == null) {
         return null;
      }
      try (InputStream in = proc.getContents()) {
         return in.readAllBytes();
      } catch (IOException e) {
         return null;
      }
   }

   /** a b c d e f. */
   public double[] getFontMatrix() {
      org.apache.pdfbox.util.Matrix m = font.getFontMatrix();
      return new double[] {m.getValue(0, 0), m.getValue(0, 1), m.getValue(1, 0), m.getValue(1, 1),
            m.getValue(2, 0), m.getValue(2, 1)};
   }

   public boolean hasFontMatrix() {
      return true;
   }

   /** Outlines are y-up, as glyph space is. */
   public boolean isFlipped() {
      return false;
   }

   /** Entry i of getFontMatrix(). */
   public double getFontMatrixValue(int i) {
      return getFontMatrix()[i];
   }

   /** The outline of the glyph; empty when the font has none. */
   public Area getGlyphShape(int code) {
      try {
         if (font instanceof PDVectorFont) {
            return new Area(((PDVectorFont) font).getNormalizedPath(code));
         }
      } catch (IOException | RuntimeException e) {
         Log.debug("No outline for code " + code + " in " + font.getName() + ": " + e.getMessage());
      }
      return new Area();
   }

   public String toUnicode(int code) {
      return font.toUnicode(code);
   }
}
