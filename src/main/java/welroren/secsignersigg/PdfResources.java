/*
 * Gives lookups by name in one Resources dictionary, with two views of the same data. Fonts,
 * shadings and colour spaces are built by a PDFBox PDResources over the dictionary's source, while
 * XObjects and patterns are read straight from the PdfDictionary through entry. Shadings depend on
 * the shared ContentStreamState, whose current CTM is read at call time. Read failures are logged
 * and turn into null results.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShading;

/** Looks up fonts, XObjects, colour spaces, patterns and shadings in one Resources dictionary. */
public class PdfResources {
   private final PdfDictionary resources;
   private final PDResources source;
   private final ContentStreamState state;
   private final Map<String, PdfFont> fonts = new HashMap<>();

   PdfResources(PdfDictionary resources, ContentStreamState state) {
      this.resources = resources;
      // A source that is not a COSDictionary gets an empty PDResources, so every PDFBox lookup
      // then finds nothing and returns null.
      this.source = resources.source instanceof COSDictionary
            ? new PDResources((COSDictionary) resources.source) : new PDResources();
      this.state = state;
   }

   /** The Resources dictionary itself. */
   public PdfDictionary getResources() {
      return resources;
   }

   /**
    * Reads name from the category subdictionary, such as /XObject. With resolve set, a reference
    * is followed to its object; otherwise the entry comes back as stored. A missing subdictionary
    * gives null, and so does a ParseException, which is logged.
    */
   private PdfObject entry(String category, String name, boolean resolve) {
      try {
         PdfDictionary dict = resources.getAs(category, PdfDictionary.class);
         if (dict == null) {
            return null;
         }
         return resolve ? dict.getResolved(name) : dict.get(name);
      } catch (ParseException e) {
         Log.warn("Cannot read resource /" + category + " /" + name + ": " + e.getMessage());
         return null;
      }
   }

   /** The font of this name; null when it is missing or cannot be read. */
   public PdfFont getFont(String name) {
      // HashMap.computeIfAbsent records no entry when the function returns null, so a missing or
      // unreadable font is looked up again on every call, while found fonts are cached.
      return fonts.computeIfAbsent(name, n -> {
         try {
            PDFont font = source.getFont(COSName.getPDFName(n));
            return font == null ? null : new PdfFont(font);
         } catch (IOException e) {
            Log.warn("Cannot read font /" + n + ": " + e.getMessage());
            return null;
         }
      });
   }

   /** The shading of this name as a paint for the current CTM. */
   public PatternPaint getShading(String name) {
      try {
         PDShading shading = source.getShading(COSName.getPDFName(name));
         // The paint is built for the CTM at call time and is not cached, because the CTM changes
         // during a content stream. The 3x3 values map to PDFBox Matrix(a, b, c, d, e, f), with
         // the translation in the third row.
         double[][] m = state.graphicsState.getCtm().values;
         return shading == null ? null : new PatternPaint(shading.toPaint(new org.apache.pdfbox.util.Matrix(
               (float) m[0][0], (float) m[0][1], (float) m[1][0], (float) m[1][1], (float) m[2][0],
               (float) m[2][1])));
      } catch (IOException e) {
         Log.warn("Cannot read shading /" + name + ": " + e.getMessage());
         return null;
      }
   }

   /** The XObject entry as stored (usually a reference). */
   public PdfResourceRef getXObject(String name) {
      // The entry is not resolved, so a caller still sees the stored object as it is kept in the
      // dictionary.
      return entry("XObject", name, false);
   }

   /** The colour space of this name in the resources, or null. */
   public ColorSpace getColorSpace(String name) {
      // Checks this dictionary first, so a name with no /ColorSpace entry gives null without
      // asking PDFBox.
      if (entry("ColorSpace", name, false) == null) {
         return null;
      }
      try {
         PDColorSpace cs = source.getColorSpace(COSName.getPDFName(name));
         return cs == null ? null : ColorSpace.of(cs);
      } catch (IOException e) {
         Log.warn("Cannot read colour space /" + name + ": " + e.getMessage());
         return null;
      }
   }

   public PdfDictionary getPattern(String name) {
      // The entry is resolved, so a pattern stored as a reference is followed; anything that is
      // not a dictionary gives null.
      PdfObject pattern = entry("Pattern", name, true);
      return pattern instanceof PdfDictionary ? (PdfDictionary) pattern : null;
   }
}
