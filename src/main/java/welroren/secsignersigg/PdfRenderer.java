package welroren.secsignersigg;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Renders pages: it sets up the state of a page and hands each operator of its content stream to
 * PdfCommandRenderer; form XObjects and Type 3 glyphs come back here. It also builds and draws
 * the images the operators meet.
 */
public class PdfRenderer {

   /** A rendered document. */
   public static class Rendered {

      private final byte[] content;

      Rendered(byte[] content) {
         this.content = content;
      }

      public byte[] getContent() {
         return content;
      }
   }

   /**
    * The PDF of a document: with fromUrl the source is fetched from its URL and must be a PDF,
    * which is taken as it is (title, subtitle, footer and landscape shape only documents that
    * are laid out here, which no caller asks for).
    */
   public static Rendered render(String source, boolean fromUrl, String title, String subtitle, String footer,
         boolean landscape) throws IOException {
      if (!fromUrl) {
         throw new IOException("Only PDF documents from a URL can be rendered");
      }
      byte[] content;
      try (java.io.InputStream in = java.net.URI.create(source).toURL().openStream()) {
         content = in.readAllBytes();
      } catch (IllegalArgumentException e) {
         throw new IOException("Invalid document URL " + source, e);
      }
      if (content.length < 5 || !new String(content, 0, 5, java.nio.charset.StandardCharsets.ISO_8859_1).equals("%PDF-")) {
         throw new IOException("The document at " + source + " is no PDF");
      }
      return new Rendered(content);
   }

   /** Renders a page to an RGB image, scale pixels per point. */
   public static BufferedImage renderPage(PdfDocument doc, int pageIndex, float scale) throws ParseException {
      PdfPage page = doc.getPage(pageIndex);
      Rectangle2D box = page.getPageFormat();
      boolean turned = page.getRotation() % 180 != 0;
      BufferedImage image = new BufferedImage((int) Math.ceil((turned ? box.getHeight() : box.getWidth()) * scale),
            (int) Math.ceil((turned ? box.getWidth() : box.getHeight()) * scale), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      run(page, g, scale, null);
      g.dispose();
      return image;
   }

   /**
    * The glyphs of a page in content order, each with its Unicode text and its box in points from
    * the top left corner of the page.
    */
   public static List<ContentToken> collectText(PdfDocument doc, int pageIndex) throws ParseException {
      PdfPage page = doc.getPage(pageIndex);
      BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = scratch.createGraphics();
      List<ContentToken> glyphs = new ArrayList<>();
      ContentStreamState state = run(page, g, 1, glyphs);
      g.dispose();
      return state.output;
   }

   private static ContentStreamState run(PdfPage page, Graphics2D g, float scale, List<ContentToken> output)
         throws ParseException {
      Rectangle2D box = page.getPageFormat();
      double s = scale, x0 = box.getX() * s, y0 = box.getY() * s, x1 = box.getMaxX() * s, y1 = box.getMaxY() * s;
      // y flipped: user space has its origin at the bottom left, the image at the top left; /Rotate
      // turns the page clockwise
      Matrix ctm = Matrix.fromArray(switch (page.getRotation()) {
         case 90 -> new double[] {0, s, s, 0, -y0, -x0};
         case 180 -> new double[] {-s, 0, 0, s, x1, -y0};
         case 270 -> new double[] {0, -s, -s, 0, y1, x1};
         default -> new double[] {s, 0, 0, -s, -x0, y1};
      });
      ContentStreamState state = new ContentStreamState(page, g, ctm);
      state.output = output;
      new PdfRenderer().renderCommands(ContentParser.parse(page.getContentBytes()), state);
      return state;
   }

   /** Runs the operators; one that fails is logged and skipped. */
   void renderCommands(List<PdfCommand> commands, ContentStreamState state) throws ParseException {
      for (PdfCommand command : commands) {
         try {
            PdfCommandRenderer.render(command, state, this);
         } catch (ParseException | RuntimeException e) {
            Log.warn("Skipping PDF operator " + command + ": " + e);
         }
      }
   }

   /** Renders a form XObject (or a tiling pattern's cell) with its matrix, box and resources. */
   void renderForm(PdfDictionary form, ContentStreamState state) throws ParseException {
      byte[] data = form.getStreamBytes();
      if (data == null) {
         return;
      }
      state.pushState();
      PdfResources resources = state.resources;
      PathBuilder path = state.path;
      try {
         PdfArray m = form.getAs("Matrix", PdfArray.class);
         if (m != null && m.size() == 6) {
            float[] values = new float[6];
            for (int i = 0; i < 6; i++) {
               values[i] = (float) PdfReal.number(m.get(i), 0);
            }
            PdfCommandRenderer.concatCtmOn(values, state);
         }
         PdfArray bbox = form.getAs("BBox", PdfArray.class);
         if (bbox != null && bbox.size() == 4) {
            PathBuilder clip = new PathBuilder();
            float x0 = (float) PdfReal.number(bbox.get(0), 0);
            float y0 = (float) PdfReal.number(bbox.get(1), 0);
            clip.appendRectangle(x0, y0, (float) PdfReal.number(bbox.get(2), 0) - x0,
                  (float) PdfReal.number(bbox.get(3), 0) - y0);
            state.graphicsState.addClip(new java.awt.geom.Area(
                  clip.createShape(state.graphicsState.getCtm().values, false)));
         }
         PdfDictionary res = form.getAs("Resources", PdfDictionary.class);
         if (res != null) {
            state.resources = new PdfResources(res, state);
         }
         state.path = new PathBuilder();
         renderCommands(ContentParser.parse(data), state);
      } finally {
         state.resources = resources;
         state.path = path;
         state.popState();
      }
   }

   /**
    * Builds an image XObject through PDFBox: decoded, colour-converted and with its soft mask or
    * mask applied unless ignoreMasks; a stencil mask comes painted with stencilPaint (null: the
    * fill colour).
    */
   static BufferedImage createImage(PdfDictionary dict, boolean ignoreMasks, Paint stencilPaint,
         ContentStreamState state) throws IOException {
      if (!(dict.source instanceof COSStream)) {
         return null;
      }
      PDImageXObject image = new PDImageXObject(new PDStream((COSStream) dict.source), null);
      if (image.isStencil()) {
         return image.getStencilImage(stencilPaint != null ? stencilPaint : state.graphicsState.getFillColor());
      }
      return ignoreMasks ? image.getRawImage() : image.getImage();
   }

   /**
    * Builds an inline image from decoded samples. With a colour key the samples index its RGB
    * triples; otherwise the colour space (null: guessed from the data size) gives gray, RGB or
    * CMYK. invert flips the sample values.
    */
   static BufferedImage createInlineImage(int width, int height, int bpc, byte[] data, ColorSpace colorSpace,
         byte[] colorKey, boolean invert, ContentStreamState state) {
      if (data == null || width <= 0 || height <= 0 || bpc <= 0 || bpc > 16) {
         return null;
      }
      int comps = colorKey != null ? 1 : colorSpace != null
            ? (colorSpace.getType() == ColorSpace.RGB ? 3 : colorSpace.getType() == ColorSpace.CMYK ? 4 : 1)
            : Math.max(1, Math.min(4, (int) ((long) data.length * 8 / ((long) width * height * bpc))));
      comps = comps == 2 ? 1 : comps;
      int rowBits = ((width * comps * bpc + 7) / 8) * 8;
      int max = (1 << bpc) - 1;
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      float[] v = new float[comps];
      ColorSpace cs = ColorSpace.ofType(comps == 3 ? ColorSpace.RGB : comps == 4 ? ColorSpace.CMYK : ColorSpace.GRAY);
      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            int rgb = 0;
            for (int c = 0; c < comps; c++) {
               int s = sample(data, (long) y * rowBits + (long) (x * comps + c) * bpc, bpc);
               v[c] = (invert ? max - s : s) / (float) max;
               if (colorKey != null) {
                  int i = (invert ? max - s : s) * 3;
                  rgb = i + 2 < colorKey.length
                        ? (colorKey[i] & 0xFF) << 16 | (colorKey[i + 1] & 0xFF) << 8 | colorKey[i + 2] & 0xFF : 0;
               }
            }
            image.setRGB(x, y, colorKey != null ? rgb : cs.toColor(v).getRGB());
         }
      }
      return image;
   }

   private static int sample(byte[] data, long bit, int bpc) {
      int value = 0;
      for (int i = 0; i < bpc; i++, bit++) {
         int b = bit / 8 < data.length ? data[(int) (bit / 8)] : 0;
         value = value << 1 | (b >> (7 - (int) (bit % 8))) & 1;
      }
      return value;
   }

   /**
    * Draws an image over the unit square of the current CTM. A 1-bit mask paints the fill colour
    * where its samples are 0.
    */
   static void drawImage(BufferedImage image, PdfDictionary dict, boolean mask, ContentStreamState state) {
      if (mask) {
         BufferedImage painted = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
         int fill = state.graphicsState.getFillColor().getRGB();
         for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
               painted.setRGB(x, y, (image.getRGB(x, y) & 0xFFFFFF) == 0 ? fill : 0);
            }
         }
         image = painted;
      }
      AffineTransform at = state.graphicsState.getCtm().toTransform();
      at.translate(0, 1);
      at.scale(1.0 / image.getWidth(), -1.0 / image.getHeight());
      java.awt.Composite old = state.graphics.getComposite();
      if (state.graphicsState.getFillAlpha() != 1) {
         state.graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
               state.graphicsState.getFillAlpha()));
      }
      state.graphics.drawImage(image, at, null);
      state.graphics.setComposite(old);
   }
}
