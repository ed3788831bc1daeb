package welroren.secsignersigg;

import java.awt.Paint;

/** The paint of a shading, set up for device space. */
public class PatternPaint {
   private final Paint paint;

   PatternPaint(Paint paint) {
      this.paint = paint;
   }

   public Paint getPaint() {
      return paint;
   }
}
