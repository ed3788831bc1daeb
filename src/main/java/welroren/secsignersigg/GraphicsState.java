/*
 * Holds the mutable drawing state a content-stream renderer reads and changes: the CTM, a
 * device-space clip that is mirrored onto the shared Graphics2D, fill and stroke colours with
 * their colour spaces and pattern names, alphas and line parameters. copy() produces a separate
 * state that shares the same Graphics2D. Clip narrowing, CTM and colour changes on the copy do not
 * reach the original. Colour-space setters derive the current colour through the space's toColor.
 * getStroke turns the user-space line parameters into a device-space BasicStroke using the CTM.
 */
package welroren.secsignersigg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;

/**
 * The graphics state of a content stream: CTM, clip (in device space, kept on the Graphics2D
 * too), colours, alphas and line parameters.
 */
public class GraphicsState {
   private final Graphics2D graphics;
   private Matrix ctm;
   /**
    * Null means no clip has been set yet, so the first addClip takes its area as the whole clip.
    */
   private Area clip;
   private Color fillColor = Color.BLACK;
   private Color strokeColor = Color.BLACK;
   private ColorSpace fillColorSpace = ColorSpace.ofType(ColorSpace.GRAY);
   private ColorSpace strokeColorSpace = ColorSpace.ofType(ColorSpace.GRAY);
   private String fillPattern;
   private String strokePattern;
   private float fillAlpha = 1;
   private float strokeAlpha = 1;
   private float lineWidth = 1;
   private int lineCap;
   private int lineJoin;
   private int miterLimit = 10;
   private int pageHeight;

   GraphicsState(Graphics2D graphics, Matrix ctm) {
      this.graphics = graphics;
      this.ctm = ctm;
   }

   /**
    * The CTM is copied and the clip is rebuilt as a new Area, because addClip intersects the Area
    * in place and would otherwise narrow the original state's clip too. Colours, spaces and
    * pattern names are carried over as the same references.
    */
   GraphicsState copy() {
      GraphicsState g = new GraphicsState(graphics, ctm.copy());
      g.clip = clip == null ? null : new Area(clip);
      g.fillColor = fillColor;
      g.strokeColor = strokeColor;
      g.fillColorSpace = fillColorSpace;
      g.strokeColorSpace = strokeColorSpace;
      g.fillPattern = fillPattern;
      g.strokePattern = strokePattern;
      g.fillAlpha = fillAlpha;
      g.strokeAlpha = strokeAlpha;
      g.lineWidth = lineWidth;
      g.lineCap = lineCap;
      g.lineJoin = lineJoin;
      g.miterLimit = miterLimit;
      g.pageHeight = pageHeight;
      return g;
   }

   /** Narrows the clip to the given device-space area. */
   public void addClip(Area area) {
      if (clip == null) {
         // The caller's area object itself becomes the clip, so later intersections also change
         // that object.
         clip = area;
      } else {
         clip.intersect(area);
      }
      // Keeps the Graphics2D clip equal to this state's clip, so drawing is cut to it at once.
      graphics.setClip(clip);
   }

   public Shape getClip() {
      return clip;
   }

   public Matrix getCtm() {
      return ctm;
   }

   public void setCtm(Matrix ctm) {
      this.ctm = ctm;
   }

   public float getFillAlpha() {
      return fillAlpha;
   }

   public float getStrokeAlpha() {
      return strokeAlpha;
   }

   public Color getFillColor() {
      return fillColor;
   }

   public void setFillColor(Color fillColor) {
      this.fillColor = fillColor;
   }

   public Color getStrokeColor() {
      return strokeColor;
   }

   public void setStrokeColor(Color strokeColor) {
      this.strokeColor = strokeColor;
   }

   public ColorSpace getFillColorSpace() {
      return fillColorSpace;
   }

   public void setFillColorSpace(ColorSpace cs) {
      this.fillColorSpace = cs;
      // Switching the space also resets the colour to what the new space gives for these values.
      // If the space returns null, the previous colour is kept.
      setFillColorValues(new float[] {0, 0, 0, 1});
   }

   public ColorSpace getStrokeColorSpace() {
      return strokeColorSpace;
   }

   public void setStrokeColorSpace(ColorSpace cs) {
      this.strokeColorSpace = cs;
      setStrokeColorValues(new float[] {0, 0, 0, 1});
   }

   /** 1 RGB, 2 CMYK, 3 gray. */
   public void setFillColorSpaceType(int type) {
      // Unlike setFillColorSpace, this replaces only the space and leaves the current fill colour
      // as it is.
      this.fillColorSpace = ColorSpace.ofType(type);
   }

   public void setStrokeColorSpaceType(int type) {
      this.strokeColorSpace = ColorSpace.ofType(type);
   }

   /** Sets the colour from component values in the current fill space; a pattern space keeps it. */
   public void setFillColorValues(float[] values) {
      Color c = fillColorSpace.toColor(values);
      // A null from toColor, as a pattern space gives, leaves the earlier colour in place.
      fillColor = c == null ? fillColor : c;
   }

   public void setStrokeColorValues(float[] values) {
      Color c = strokeColorSpace.toColor(values);
      strokeColor = c == null ? strokeColor : c;
   }

   public void setFillPattern(String name) {
      this.fillPattern = name;
   }

   public void setStrokePattern(String name) {
      this.strokePattern = name;
   }

   public String getFillPatternName() {
      return fillPattern;
   }

   /** The stroke in device space: the line width scaled by the CTM. */
   public Stroke getStroke() {
      double[][] m = ctm.values;
      // The square root of the absolute determinant of the CTM's linear part is its mean area
      // scale. For example, scaling by 2 in x and 3 in y gives sqrt(6) ≈ 2.449, so a width of 1 is
      // drawn about 2.45 device units wide.
      double scale = Math.sqrt(Math.abs(m[0][0] * m[1][1] - m[0][1] * m[1][0]));
      // BasicStroke rejects a miter limit below 1, hence the floor. Cap and join values 0 to 2
      // match its butt/round/square and miter/round/bevel constants.
      return new BasicStroke((float) (lineWidth * scale), lineCap, lineJoin, Math.max(1, miterLimit));
   }

   public void setLineCap(int lineCap) {
      // Clamping to 0..2 keeps the value a valid BasicStroke cap. For example, 5 becomes 2 and -1
      // becomes 0.
      this.lineCap = Math.max(0, Math.min(2, lineCap));
   }

   public void setLineJoin(int lineJoin) {
      this.lineJoin = Math.max(0, Math.min(2, lineJoin));
   }

   public void setLineWidth(float lineWidth) {
      this.lineWidth = Math.max(0, lineWidth);
   }

   public void setMiterLimit(int miterLimit) {
      this.miterLimit = miterLimit;
   }

   public void setPageHeight(int pageHeight) {
      this.pageHeight = pageHeight;
   }

   /** Takes line width, cap, join, miter limit and the two alphas from an ExtGState. */
   public void applyExtGState(PdfDictionary gs) {
      // Each key is read with the current value as the default, and goes through the setters so
      // the same clamping applies. The miter limit is truncated to an int.
      setLineWidth((float) PdfReal.number(gs.get("LW"), lineWidth));
      setLineCap((int) PdfReal.number(gs.get("LC"), lineCap));
      setLineJoin((int) PdfReal.number(gs.get("LJ"), lineJoin));
      setMiterLimit((int) PdfReal.number(gs.get("ML"), miterLimit));
      // The alphas are stored as read, without clamping.
      strokeAlpha = (float) PdfReal.number(gs.get("CA"), strokeAlpha);
      fillAlpha = (float) PdfReal.number(gs.get("ca"), fillAlpha);
   }
}
