package welroren.secsignersigg;

import java.awt.Shape;
import java.awt.geom.Path2D;

/** The current path in user space, built by the path operators. */
public class PathBuilder {
   private final Path2D.Double path = new Path2D.Double();
   private boolean clip;

   public void moveTo(float x, float y) {
      path.moveTo(x, y);
   }

   public void lineTo(float x, float y) {
      if (path.getCurrentPoint() == null) {
         path.moveTo(x, y);
      } else {
         path.lineTo(x, y);
      }
   }

   public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
      if (path.getCurrentPoint() != null) {
         path.curveTo(x1, y1, x2, y2, x3, y3);
      }
   }

   /** "v": the first control point is the current point. */
   public void curveToV(float x2, float y2, float x3, float y3) {
      if (path.getCurrentPoint() != null) {
         path.curveTo(path.getCurrentPoint().getX(), path.getCurrentPoint().getY(), x2, y2, x3, y3);
      }
   }

   /** "y": the second control point is the end point. */
   public void curveToY(float x1, float y1, float x3, float y3) {
      if (path.getCurrentPoint() != null) {
         path.curveTo(x1, y1, x3, y3, x3, y3);
      }
   }

   public void appendRectangle(float x, float y, float w, float h) {
      path.moveTo(x, y);
      path.lineTo(x + w, y);
      path.lineTo(x + w, y + h);
      path.lineTo(x, y + h);
      path.closePath();
   }

   public void closePath() {
      if (path.getCurrentPoint() != null) {
         path.closePath();
      }
   }

   /** The path in device space through the given CTM; null when the path is empty. */
   public Shape createShape(double[][] ctm, boolean clip) {
      if (path.getCurrentPoint() == null) {
         return null;
      }
      return new Matrix(ctm).toTransform().createTransformedShape(path);
   }

   public boolean isClip() {
      return clip;
   }

   public void setClip(boolean clip) {
      this.clip = clip;
   }

   /** 0 = even-odd, 1 = non-zero, as in Path2D. */
   public void setWindingRule(int rule) {
      path.setWindingRule(rule);
   }
}
