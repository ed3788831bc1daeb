/*
 * Turns colour component values into AWT colours for the colour spaces of a content stream. A
 * space comes from an operator's name (forName), a bare type (ofType) or a resource space (of),
 * which keeps the PDFBox space and gets type 0 unless it is a pattern. toColor sends type 0
 * through PDFBox's RGB conversion and computes gray, CMYK and RGB itself, clamping every component
 * to 0..1 first.
 */
package welroren.secsignersigg;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDPattern;

/**
 * A colour space: the device spaces by type (1 RGB, 2 CMYK, 3 gray, 11 pattern), any other space
 * from the resources through PDFBox's conversion to RGB (type 0).
 */
public class ColorSpace {
   public static final int RGB = 1;
   public static final int CMYK = 2;
   public static final int GRAY = 3;
   public static final int PATTERN = 11;

   private final int type;
   private final PDColorSpace source;

   ColorSpace(int type, PDColorSpace source) {
      this.type = type;
      this.source = source;
   }

   /**
    * Any name not listed here, such as "DeviceRGB", "RGB" or a resource name, yields an RGB space.
    */
   public static ColorSpace forName(String name) {
      switch (name) {
         case "DeviceGray":
         case "G":
            return new ColorSpace(GRAY, null);
         case "DeviceCMYK":
         case "CMYK":
            return new ColorSpace(CMYK, null);
         case "Pattern":
            return new ColorSpace(PATTERN, null);
         default:
            return new ColorSpace(RGB, null);
      }
   }

   static ColorSpace ofType(int type) {
      return new ColorSpace(type, null);
   }

   static ColorSpace of(PDColorSpace cs) {
      // Type 0 is what makes toColor use PDFBox's conversion, while a PDPattern gets PATTERN so
      // that toColor returns null for it.
      return new ColorSpace(cs instanceof PDPattern ? PATTERN : 0, cs);
   }

   public int getType() {
      return type;
   }

   /** The colour of the given component values; null for a pattern space. */
   Color toColor(float[] v) {
      // If the PDFBox conversion fails, the colour becomes black instead of an exception.
      if (source != null && type == 0) {
         try {
            float[] rgb = source.toRGB(v);
            return new Color(clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]));
         } catch (IOException | RuntimeException e) {
            Log.warn("Cannot convert colour in " + source.getName() + ": " + e.getMessage());
            return Color.BLACK;
         }
      }
      if (type == PATTERN || v.length == 0) {
         return null;
      }
      // Fewer than three components are read as gray whatever the type, e.g. an RGB space given
      // {0.5} yields mid-gray.
      if (type == GRAY || v.length < 3) {
         return new Color(clamp(v[0]), clamp(v[0]), clamp(v[0]));
      }
      // Each channel is (1 - component) * (1 - k), e.g. {0, 1, 0, 0.5} gives (0.5, 0, 0.5); a CMYK
      // space given exactly three values falls through and is read as RGB.
      if (type == CMYK && v.length >= 4) {
         float k = 1 - clamp(v[3]);
         return new Color((1 - clamp(v[0])) * k, (1 - clamp(v[1])) * k, (1 - clamp(v[2])) * k);
      }
      return new Color(clamp(v[0]), clamp(v[1]), clamp(v[2]));
   }

   /**
    * Clamping keeps every value inside 0..1, since the float Color constructor throws on values
    * outside that range.
    */
   private static float clamp(float f) {
      return Math.max(0, Math.min(1, f));
   }
}
