/*
 * Interprets one PDF content-stream operator at a time against a shared ContentStreamState. The
 * static render entry wraps a command, the state and the PdfRenderer in a short-lived instance,
 * and executeOperator switches on the packed operator code, checks the operand count and converts
 * operand bytes to numbers or names. Path operators grow state.path until a painting operator or n
 * turns it into a device shape through the current CTM, paints it with paintShape and resets it.
 * Text operators move the text and line matrices, and the string operators scan their bytes into
 * state.buffer and draw glyph by glyph, carrying each advance forward in pendingShift. Images are
 * decoded here, while form XObjects, pattern fills and Type3 glyph procedures go back to the
 * renderer with the same state, so commands must arrive in stream order.
 */
package welroren.secsignersigg;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImagingOpException;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executes one parsed content-stream operator against a shared ContentStreamState. Painting is
 * skipped once state.paintingStopped is set, while calls such as addPaintedArea still run.
 */
public class PdfCommandRenderer {
  /**
   * The operator and its raw operand byte arrays. Operands keep their PDF delimiters, such as the
   * leading '/' of a name or the parentheses of a string, so each handler strips or scans them
   * itself.
   */
  private final PdfCommand command;
  /**
   * Receives the nested work this class does not do itself: form XObjects and pattern forms go to
   * renderForm and Type3 glyph procedures to renderCommands, always with the same state.
   */
  private final PdfRenderer renderer;
  /**
   * Shared with every other command of the stream and with nested renders; each handler reads and
   * writes it, which is why an instance holds nothing else.
   */
  private final ContentStreamState state;

  /**
   * A fresh instance is built per command, so nothing carries over between commands except through
   * contentState. A ParseException signals a wrong operand count or an unknown operator.
   */
  static void render(@NotNull final PdfCommand pdfCommand,
      @NotNull final ContentStreamState contentState,
      @NotNull PdfRenderer pdfRenderer) throws ParseException {
    final PdfCommandRenderer commandRenderer = new PdfCommandRenderer(
        pdfCommand, contentState, pdfRenderer);
    commandRenderer.executeOperator();
  }

  /**
   * Each null argument fails at once with a NullPointerException naming it, so later handlers
   * dereference all three fields without checks.
   */
  private PdfCommandRenderer(@NotNull PdfCommand pdfCommand,
      @NotNull final ContentStreamState contentState,
      @NotNull PdfRenderer pdfRenderer) {
    this.command = Objects.requireNonNull(
        pdfCommand,
        "Cannot create PDF command renderer. PDF command is null." );
    this.state = Objects
        .requireNonNull(contentState, "Cannot create PDF command renderer. PDF renderer state is null.");
    this.renderer = Objects
        .requireNonNull(pdfRenderer, "Cannot create PDF command renderer. PDF renderer is null.");
  }

  /**
   * Dispatches on the operator code; multi-character operators are encoded
   * as their bytes packed big-endian into an int.
   */
  private final void executeOperator() throws ParseException {
    final List<byte[]> operands = command.operands;
    // paramsCount guards every indexed get below: a handler that needs a fixed number of operands
    // throws ParseException with offset 0 when the count differs, before it changes any state.
    final int paramsCount = command.operandCount();
    // Worked codes: "b*" packs as 'b' (98) shifted left by 8 plus '*' (42), giving 25130, and
    // "BDC" as 66 × 65536 + 68 × 256 + 67, giving 4342851. One-character operators are simply
    // their character code, such as 98 for b.
    switch (command.operator) {
      // b* and b close the path before filling and stroking; B* and B further down fill and stroke
      // without closing. The first argument picks the even-odd rule.
      case 25130: { // b*
        paintPath(true, true);
        break;
      }
      case 98: { // b
        paintPath(false, true);
        break;
      }
      case 102: { // f
        fillPath(false);
        break;
      }
      case 26154: { // f*
        fillPath(true);
        break;
      }
      case 34: { // "
        // The spacings are set and the line is advanced before the string is shown, so the new
        // word and character spacing already apply to the glyphs of this string.
        if (paramsCount == 3) {
          final float wordSpacing = bytesToFloat(operands.get(0));
          final float charSpacing = bytesToFloat(operands.get(1));
          setWordSpacing(wordSpacing);
          setCharSpacing(charSpacing);
          nextLine();
          showText(operands.get(2));
        } else {
          throw new ParseException("Found " + paramsCount + " params for DQuote " + operands, 0);
        }
        break;
      }
      case 16969: { // BI
        // the image is drawn when ID is reached
        break;
      }
      // The single operand holds the inline image's dictionary entries, the ID keyword and the raw
      // data in one byte array, which drawInlineImage splits itself.
      case 18756: { // ID
        drawInlineImage(operands.get(0));
        break;
      }
      // BDC and BMC share one handler; the tag is always the first operand, and any further
      // operands follow it in the list.
      case 4342851: // BDC
      case 4345155: // BMC
        beginMarkedContent(operands);
        break;
      // BT resets only the matrices; ET below leaves everything alone, so font, spacing and
      // leading carry over from one text object to the next.
      case 16980: // BT
        resetTextMatrix();
        break;
      case 29289: { // ri
        // rendering intent is ignored
        break;
      }
      case 25649: { // d1
        if (paramsCount == 6) {
          // operands are only checked to be numbers
          bytesToFloat(operands.get(0));
          bytesToFloat(operands.get(1));
          bytesToFloat(operands.get(2));
          bytesToFloat(operands.get(3));
          bytesToFloat(operands.get(4));
          bytesToFloat(operands.get(5));
          setType3BoundingBox();
        } else {
          throw new ParseException("Found " + paramsCount + " params for d1 " + operands, 0);
        }
        break;
      }
      // h only closes the current subpath; nothing is painted and the path is not reset.
      case 104: { // h
        closePath();
        break;
      }
      case 115: { // s
        closeAndStrokePath();
        break;
      }
      // The six numbers are read by concatMatrix into the shared state.operands array before being
      // combined with the CTM.
      case 25453: { // cm
        if (paramsCount == 6) {
          concatMatrix(operands);
        } else {
          throw new ParseException("Found " + paramsCount + " params for cm " + operands, 0);
        }
        break;
      }
      // c, v and y all append a cubic curve; v and y take four numbers because one control point
      // is implied, and PathBuilder receives the values exactly as given.
      case 99: { // c
        if (paramsCount == 6) {
          final float x1 = bytesToFloat(operands.get(0));
          final float y1 = bytesToFloat(operands.get(1));
          final float x2 = bytesToFloat(operands.get(2));
          final float y2 = bytesToFloat(operands.get(3));
          final float x3 = bytesToFloat(operands.get(4));
          final float y3 = bytesToFloat(operands.get(5));
          curveTo(x1, y1, x2, y2, x3, y3);
        } else {
          throw new ParseException("Found " + paramsCount + " params for c " + operands, 0);
        }
        break;
      }
      case 121: { // y
        if (paramsCount == 4) {
          final float x2 = bytesToFloat(operands.get(0));
          final float y2 = bytesToFloat(operands.get(1));
          final float x3 = bytesToFloat(operands.get(2));
          final float y3 = bytesToFloat(operands.get(3));
          curveToY(x2, y2, x3, y3);
        } else {
          throw new ParseException("Found " + paramsCount + " params for y " + operands, 0);
        }
        break;
      }
      case 118: { // v
        if (paramsCount == 4) {
          final float x1 = bytesToFloat(operands.get(0));
          final float y1 = bytesToFloat(operands.get(1));
          final float x3 = bytesToFloat(operands.get(2));
          final float y3 = bytesToFloat(operands.get(3));
          curveToV(x1, y1, x3, y3);
        } else {
          throw new ParseException("Found " + paramsCount + " params for v " + operands, 0);
        }
        break;
      }
      // The inline image was already drawn when its ID operator arrived.
      case 17737: { // EI
        // do nothing
        break;
      }
      case 4541763: { // EMC
        endMarkedContent();
        break;
      }
      // n ends the path without painting, and it is the only operator that turns a pending W or W*
      // mark into an actual clip.
      case 110: { // n
        endPath();
        break;
      }
      case 17748: { // ET
        endText();
        break;
      }
      // F gets the same non-zero fill as f.
      case 70: { // F
        fillPath(false);
        break;
      }
      case 16938: { // B*
        paintPath(true, false);
        break;
      }
      case 66: { // B
        paintPath(false, false);
        break;
      }
      case 109: { // m
        if (paramsCount == 2) {
          final float x = bytesToFloat(operands.get(0));
          final float y = bytesToFloat(operands.get(1));
          moveTo(x, y);
        } else {
          throw new ParseException("Found " + paramsCount + " params for m " + operands, 0);
        }
        break;
      }
      case 108: { // l
        if (paramsCount == 2) {
          final float x = bytesToFloat(operands.get(0));
          final float y = bytesToFloat(operands.get(1));
          lineTo(x, y);
        } else {
          throw new ParseException("Found " + paramsCount + " params for l " + operands, 0);
        }
        break;
      }
      // TD differs from Td only in that it also sets the leading to -ty before moving.
      case 21572: { // TD
        if (paramsCount == 2) {
          final float tx = bytesToFloat(operands.get(0));
          final float ty = bytesToFloat(operands.get(1));
          moveTextLineLeading(tx, ty);
        } else {
          throw new ParseException("Found " + paramsCount + " params for TD " + operands, 0);
        }
        break;
      }
      case 21604: { // Td
        if (paramsCount == 2) {
          final float tx = bytesToFloat(operands.get(0));
          final float ty = bytesToFloat(operands.get(1));
          moveTextLine(tx, ty);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Td " + operands, 0);
        }
        break;
      }
      // T* moves down by the current leading through moveTextLineLeading, which leaves the leading
      // unchanged.
      case 21546: { // T*
        nextLine();
        break;
      }
      // The name keeps its leading '/', which paintShading strips; any exception while painting
      // the shading is swallowed so the rest of the stream still renders.
      case 29544: { // sh
        if (paramsCount == 1) {
          final String name = bytesToString(operands.get(0));
          try {
            paintShading(name);
          } catch (final Exception e) {
            //ignore
          }
        } else {
          throw new ParseException("Found " + paramsCount + " params for sh " + operands, 0);
        }
        break;
      }
      // BX and EX bracket compatibility sections and need no action; operators inside them still
      // go through this switch and can still throw.
      case 17752: { // EX
        break;
      }
      case 16984: { // BX
        break;
      }
      // The quote operator first moves to the next line and then shows its string, as T* followed
      // by Tj would.
      case 39: { // '
        if (paramsCount == 1) {
          nextLine();
          final byte[] text = operands.get(0);
          showText(text);
        } else {
          throw new ParseException("Found " + paramsCount + " params for quote " + operands, 0);
        }
        break;
      }
      case 29285: { // re
        if (paramsCount == 4) {
          appendRectangle(operands);
        } else {
          throw new ParseException("Found " + paramsCount + " params for re " + operands, 0);
        }
        break;
      }
      // Q pops and q pushes the graphics state stack held by the state; balancing them is left to
      // the stream.
      case 81: { // Q
        restoreState();
        break;
      }
      case 113: { // q
        saveState();
        break;
      }
      case 21603: { // Tc
        if (paramsCount == 1) {
          final float charSpacing = bytesToFloat(operands.get(0));
          setCharSpacing(charSpacing);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Tc " + operands, 0);
        }
        break;
      }
      // W and W* only mark the path. The painting operators pass that mark to createShape and then
      // discard the path; the clip itself is installed only by n through applyClipAndEnd.
      case 87: { // W
        setClipNonZero();
        break;
      }
      case 22314: { // W*
        setClipEvenOdd();
        break;
      }
      case 106: { // j
        if (paramsCount == 1) {
          // Line join and line cap must be integer tokens; PdfInteger.parse reads them, whereas
          // width and miter limit go through bytesToFloat.
          final int value = PdfInteger
              .parse(operands.get(0));
          setLineJoin(value);
        } else {
          throw new ParseException("Found " + paramsCount + " params for j " + operands, 0);
        }
        break;
      }
      case 75: { // K
        // K and k take up to four numbers; missing trailing components stay at 1, so "0.2 k"
        // yields cmyk 0.2, 1, 1, 1.
        if (paramsCount <= 4) {
          setStrokeCmyk(operands);
        } else {
          throw new ParseException("Found " + paramsCount + " params for K " + operands, 0);
        }
        break;
      }
      case 107: { // k
        if (paramsCount <= 4) {
          setFillCmyk(operands);
        } else {
          throw new ParseException("Found " + paramsCount + " params for k " + operands, 0);
        }
        break;
      }
      case 17235: { // CS
        if (paramsCount == 1) {
          // substring(1) drops the leading '/', so "/DeviceRGB" is looked up as "DeviceRGB".
          final String name = bytesToString(operands.get(0)).substring(1);
          setColorSpace(name, true);
        } else {
          throw new ParseException("Found " + paramsCount + " params for CS " + operands, 0);
        }
        break;
      }
      case 25459: { // cs
        if (paramsCount == 1) {
          final String name = bytesToString(operands.get(0)).substring(1);
          setColorSpace(name, false);
        } else {
          throw new ParseException("Found " + paramsCount + " params for cs " + operands, 0);
        }
        break;
      }
      case 21315: // SC
      case 5456718: { // SCN
        // SC, SCN, sc and scn accept up to five operands: the color components plus an optional
        // trailing pattern name.
        if (paramsCount <= 5) {
          setColorValues(operands, true);
        } else {
          throw new ParseException("Found " + paramsCount + " params for SC/SCN " + operands, 0);
        }
        break;
      }
      case 29539: // sc
      case 7562094: { // scn
        if (paramsCount <= 5) {
          setColorValues(operands, false);
        } else {
          throw new ParseException("Found " + paramsCount + " params for sc/scn " + operands, 0);
        }
        break;
      }
      case 71: { // G
        if (paramsCount == 1) {
          // G and g take one gray level; setGrayColor repeats it in all three RGB channels.
          float v = bytesToFloat(operands.get(0));
          setGrayColor(v, true);
        } else {
          throw new ParseException("Found " + paramsCount + " params for G " + operands, 0);
        }
        break;
      }
      case 103: { // g
        if (paramsCount == 1) {
          float v = bytesToFloat(operands.get(0));
          setGrayColor(v, false);
        } else {
          throw new ParseException("Found " + paramsCount + " params for g " + operands, 0);
        }
        break;
      }
      case 26483: { // gs
        if (paramsCount == 1) {
          final String name = bytesToString(
              operands.get(0));
          try {
            // As with sh, any failure applying the named graphics state is swallowed and rendering
            // continues.
            setExtGState(name);
          } catch (final Exception e) {
            // ignore
          }
        } else {
          throw new ParseException("Found " + paramsCount + " params for gs " + operands, 0);
        }
        break;
      }
      // MP has no break of its own and falls through to the break of DP, so both marked-content
      // points do nothing.
      case 19792: { } // MP
      case 17488: { break; } // DP
        //nothing to do;
      case 21063: { // RG
        // RG passes negative components unchanged, unlike rg below.
        if (paramsCount == 3) {
          float r = bytesToFloat(operands.get(0));
          float g = bytesToFloat(operands.get(1));
          float b = bytesToFloat(operands.get(2));
          setStrokeRgb(r, g, b);
        } else {
          throw new ParseException("Found " + paramsCount + " params for RG " + operands, 0);
        }
        break;
      }
      case 29287: { // rg
        if (paramsCount == 3) {
          float r = bytesToFloat(operands.get(0));
          float g = bytesToFloat(operands.get(1));
          float b = bytesToFloat(operands.get(2));
          // rg wraps a negative component by adding 1, so -0.25 becomes 0.75; values at or above 0
          // pass unchanged.
          r = r < 0 ? r + 1 : r;
          g = g < 0 ? g + 1 : g;
          b = b < 0 ? b + 1 : b;
          setFillRgb(r, g, b);
        } else {
          throw new ParseException("Found " + paramsCount + " params for rg " + operands, 0);
        }
        break;
      }
      case 100: { // d
        setDashPattern();
        break;
      }
      case 105: { // i
        if (paramsCount == 1) {
          bytesToFloat(operands.get(0));
          setFlatness();
        } else {
          throw new ParseException("Found " + paramsCount + " params for i " + operands, 0);
        }
        break;
      }
      case 21606: { // Tf
        if (paramsCount == 2) {
          // Tf takes a font resource name and a size; setFont resolves the name and tolerates a
          // size that is not a number.
          setFont(operands);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Tf " + operands, 0);
        }
        break;
      }
      case 21626: { // Tz
        if (paramsCount == 1) {
          // The percentage is turned into a factor by setHorizontalScaling, so 100 gives 1.0.
          final float percent = bytesToFloat(operands.get(0));
          setHorizontalScaling(percent);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Tz " + operands, 0);
        }
        break;
      }
      case 74: { // J
        if (paramsCount == 1) {
          final int lineCap = PdfInteger
              .parse(operands.get(0));
          setLineCap(lineCap);
        } else {
          throw new ParseException("Found " + paramsCount + " params for J " + operands, 0);
        }
        break;
      }
      case 119: { // w
        if (paramsCount == 1) {
          final float lineWidth = bytesToFloat(operands.get(0));
          setLineWidth(lineWidth);
        } else {
          throw new ParseException("Found " + paramsCount + " params for w " + operands, 0);
        }
        break;
      }
      case 77: { // M
        if (paramsCount == 1) {
          final float miterLimit = bytesToFloat(operands.get(0));
          setMiterLimit(miterLimit);
        } else {
          throw new ParseException("Found " + paramsCount + " params for M " + operands, 0);
        }
        break;
      }
      case 21618: { // Tr
        if (paramsCount == 1) {
          setTextRenderingMode(operands);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Tr " + operands, 0);
        }
        break;
      }
      case 21580: { // TL
        if (paramsCount == 1) {
          final float leading = bytesToFloat(operands.get(0));
          setTextLeading(leading);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Ts " + operands, 0);
        }
        break;
      }
      case 21613: { // Tm
        if (paramsCount == 6) {
          // Tm replaces both text matrices outright instead of combining them with the current
          // ones.
          setTextMatrix(operands);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Tm " + operands, 0);
        }
        break;
      }
      case 21619: { // Ts
        if (paramsCount == 1) {
          final float textRise = bytesToFloat(operands.get(0));
          setTextRise(textRise);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Ts " + operands, 0);
        }
        break;
      }
      case 21623: { // Tw
        if (paramsCount == 1) {
          final float wordSpacing = bytesToFloat(operands.get(0));
          setWordSpacing(wordSpacing);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Tw " + operands, 0);
        }
        break;
      }
      case 21610: { // Tj
        if (paramsCount == 1) {
          // Tj and TJ share showTextWithAdjust: because operand bytes keep their delimiters, one
          // scanner handles "(abc)", "<616263>" and "[(a) -250 (b)]".
          showText(operands.get(0));
        } else {
          throw new ParseException("Found " + paramsCount + " params for Tj " + operands, 0);
        }
        break;
      }
      case 21578: { // TJ
        if (paramsCount == 1) {
          showTextWithAdjust(operands.get(0));
        } else {
          throw new ParseException("Found " + paramsCount + " params for TJ " + operands, 0);
        }
        break;
      }
      case 83: { // S
        // S strokes without closing; s above closes the path first.
        strokePath();
        break;
      }
      case 25648: { // d0
        if (paramsCount == 2) {
          bytesToFloat(operands.get(0));
          bytesToFloat(operands.get(1));
          setType3Width();
        } else {
          throw new ParseException("Found " + paramsCount + " params for d1 " + operands, 0);
        }
        break;
      }
      case 17519: { // Do
        if (paramsCount == 1) {
          // Do names an XObject resource; image and form subtypes are drawn, others are only
          // logged.
          doXObject(operands);
        } else {
          throw new ParseException("Found " + paramsCount + " params for Do " + operands, 0);
        }
        break;
      }
      default: {
        // An unknown operator code aborts this command with error offset -1, where operand-count
        // errors use offset 0.
        throw new ParseException("unknown operand: " + command.operatorName() + " : " + operands,
            -1);
      }
    }
  }

  private final void restoreState() {
    popGraphicsState(state);
  }

  /**
   * Static helpers shared by q and Q and by the Type3 glyph path in showGlyphsOn, which brackets
   * each glyph procedure with a push and a pop so the procedure's changes do not outlast the
   * glyph.
   */
  static void pushGraphicsState(ContentStreamState contentState) {
    contentState.pushState();
  }

  private final void saveState() {
    pushGraphicsState(state);
  }

  static void popGraphicsState(ContentStreamState contentState) {
    contentState.popState();
  }

  private final void resetTextMatrix() {
    // BT resets both text matrices to identity and passes the current clip to addPaintedArea.
    this.state.setTextMatrix(Matrix.identity(3));
    this.state.setLineMatrix(Matrix.identity(3));
    state.addPaintedArea(state.graphicsState.getClip());
  }

  /**
   * ET changes nothing; the text matrices are reset only by the next BT.
   */
  private final void endText() {
  }

  /**
   * The first operand, for example "/Span", is pushed as the tag for both BMC and BDC; an empty
   * operand list pushes nothing.
   */
  private final void beginMarkedContent(List<byte[]> list) {
    if (!list.isEmpty()) {
      final byte[] idBytes = list.get(0);
      final String id = new String(idBytes, StandardCharsets.UTF_8);
      this.state.markedContentTags.push(id);
      // For an /OC tag, the tag and the remaining operands also go to optionalContent, which EMC does
      // not pop.
      if (id.equals("/OC")) {
        this.state.optionalContent.push(id);
        for (int i = 1; i < list.size(); i++) {
          this.state.optionalContent.push(new String(list.get(i), StandardCharsets.UTF_8));
        }
      }
    }
  }

  private final void endMarkedContent() {
    popTag(this.state);
  }

  /**
   * An EMC with no open tag is ignored: any exception from the pop, such as one for an empty
   * stack, is swallowed.
   */
  static void popTag(ContentStreamState contentState) {
    try {
      contentState.markedContentTags.pop();
    } catch (Exception e) {}
  }

  /**
   * Fills the current clip, or else the current path, with the shading's paint. "/Sh0" is looked
   * up as "Sh0", and a name with no shading resource draws nothing.
   */
  private final void paintShading(String name) {
    // sh name as specified in Shading resource dic
    if (name.startsWith("/")) {
      name = name.substring(1);
    }
    // lookup name in current resource colorshadings
    final PatternPaint pt = this.state.resources.getShading(name);
    if (pt == null) {
      return;
    }
    // restrict rendering to current clip
    Shape s = null;
    // A clip installed by n takes priority over the path. Without one, the path is closed and
    // transformed by the CTM, which also leaves state.path closed for later operators.
    if (this.state.clip != null) {
      s = this.state.clip;
    } else {
      this.state.path.closePath();
      s = this.state.path
          .createShape(this.state.graphicsState.getCtm().values, false);
    }
    if (s == null) {
      return;
    }
    // A shape no more than 1 unit wide is filled as its bounding rectangle instead of its outline;
    // a path 0.5 wide and 100 tall fills the whole 0.5 × 100 box.
    if (s.getBounds().getWidth() <= 1) {
      s = s.getBounds2D();
    }
    // backup existing graphics paint and set pattern paint
    final Paint p = this.state.graphics.getPaint();
    Paint pT = pt.getPaint();
    this.state.graphics.setPaint(pT);
    if (!this.state.paintingStopped) {
      this.state.graphics.fill(s);
    }
    this.state.graphics.setPaint(p);
  }

  private final void closePath() {
    this.state.path.closePath();
  }

  private final void closeAndStrokePath() {
    closePath();
    strokePath();
  }

  private final void strokePath() {
    // The clip mark from W or W* is passed to createShape, but the clip itself is not installed
    // here.
    final Shape s = this.state.path
        .createShape(this.state.graphicsState.getCtm().values,
            this.state.path.isClip());
    if (s != null) {
      Shape newShape;
      // As in paintShading, a shape no more than 1 unit wide is stroked as its bounding rectangle.
      if (s.getBounds().getWidth() <= 1.0D) {
        newShape = s.getBounds2D();
      } else {
        newShape = s;
      }
      try {
        if (!this.state.paintingStopped) {
          paintShape(newShape, RenderMode.STROKE);
        }
        // The painted area is recorded even when painting has stopped; a ParseException from
        // paintShape is logged and the path is still reset below.
        this.state.addPaintedArea(newShape);
      } catch (final ParseException e) {
        Log.exception(e);
      }
    }
    // The path is reset on every call, also when createShape returned null, so the next path
    // always starts empty.
    this.state.path = new PathBuilder();
  }

  private final void setFillCmyk(List<byte[]> list) {
    // Operands are written from the last index down into an array preset to 1, so fewer than four
    // operands fill the first slots and leave the rest at 1; with none, all four stay 1.
    final float[] cmyk = new float[] { 1, 1, 1, 1 };
    for (int i = list.size() - 1; i >= 0; i--) {
      cmyk[i] = bytesToFloat(list.get(i));
    }
    this.state.graphicsState.setFillColorSpaceType(ColorSpace.CMYK);
    this.state.graphicsState.setFillColorValues(cmyk);
  }

  private final void setStrokeCmyk(List<byte[]> list) {
    final float[] cmyk = new float[] { 1, 1, 1, 1 };
    for (int i = list.size() - 1; i >= 0; i--) {
      cmyk[i] = bytesToFloat(list.get(i));
    }
    this.state.graphicsState.setStrokeColorSpaceType(ColorSpace.CMYK);
    this.state.graphicsState.setStrokeColorValues(cmyk);
  }

  private final void setColorValues(List<byte[]> list, boolean stroke) {
    // A lone name operand such as "/P0" sets only the pattern; no component values change.
    if (list.size() == 1) {
      // pattern shading
      final byte[] bytes = list.get(0);
      if (bytes.length > 0 && bytes[0] == '/') {
        setShadingColorSpace(bytes, stroke);
        return;
      }
    }
    // A pattern name may also follow component values, as in "0.5 0.2 /P0 scn". It is applied and
    // then removed from a copy, so command.operands itself is not altered.
    final byte[] bb = list.get(list.size() - 1);
    if (bb.length > 0 && bb[0] == '/') {
        setShadingColorSpace(bb, stroke);
        list = new ArrayList<byte[]>(list);
        list.remove(list.size() - 1);
    }
    // values has one slot per remaining operand, so its length follows the operand count, not the
    // color space.
    final float[] values = new float[list.size()];
    try {
      // Values are parsed and stored only until painting stops. A parse error is logged and
      // leaves the color unchanged.
      if (!this.state.paintingStopped) {
        for (int i = 0; i < list.size(); i++) {
          values[i] = bytesToFloat(list.get(i));
        }
        if (stroke) {
          this.state.graphicsState.setStrokeColorValues(values);
        } else {
          this.state.graphicsState.setFillColorValues(values);
        }
      }
    } catch (final Exception e) {
      Log.exception(e);
      Log.warn("wrong value for parsing float in SCN: "
          + list);
    }
  }

  private final boolean setShadingColorSpace(final byte[] bb,
      final boolean stroke) {
    // The pattern name is the operand without its leading '/'.
    final String name = new String(bb, 1, bb.length - 1, StandardCharsets.UTF_8);
    ColorSpace cs;
    if (stroke) {
      cs = this.state.graphicsState.getStrokeColorSpace();
    } else {
      cs = this.state.graphicsState.getFillColorSpace();
    }
    // A pattern is set only when the current color space is Pattern; otherwise only a warning is
    // logged. Callers ignore the return value.
    if (cs.getType() == ColorSpace.PATTERN) {
      if (stroke) {
        this.state.graphicsState.setStrokePattern(name);
      } else {
        this.state.graphicsState.setFillPattern(name);
      }
      return true;
    }
    Log.warn("unsupported colorspace Shading: "
        + name);
    return false;
  }

  private final void moveTo(float x, float y) {
    this.state.path.moveTo(x, y);
  }

  private final void lineTo(float x, float y) {
    this.state.path.lineTo(x, y);
  }

  private final void appendRectangle(List<byte[]> list) {
    for (int i = 0; i < 4; i++) {
      // The four numbers pass through the shared rectOperands array in x, y, width, height order.
      this.state.rectOperands[i] = bytesToFloat(list.get(i));
    }
    this.state.path
        .appendRectangle(this.state.rectOperands[0], this.state.rectOperands[1],
            this.state.rectOperands[2],
            this.state.rectOperands[3]);
  }

  private final void endPath() {
    applyClipAndEnd(this.state);
  }

  /**
   * Ends the current path; if W or W* marked it, the path is first closed, its mark cleared, and
   * its CTM-transformed shape added to the graphics state's clip as an Area.
   */
  static void applyClipAndEnd(ContentStreamState contentState) {
    if (contentState.path.isClip()) {
      contentState.path.closePath();
      contentState.path.setClip(false);
      final Shape clip = contentState.path.createShape(contentState.graphicsState.getCtm().values,
          false);
      contentState.graphicsState.addClip(new Area(clip));
      // Page height plus offset is truncated to int: a height of 792 with an offset of 10.5 gives
      // 802.
      contentState.graphicsState
          .setPageHeight((int) (contentState.page.getHeight()
              + contentState.page.getOffset()));
      final Stroke stroke = contentState.graphicsState.getStroke();
      contentState.graphics.setStroke(stroke);
      final Shape clipShape = contentState.graphicsState.getClip();
      // The graphics state's resulting clip, not only this path's shape, is recorded as painted
      // area.
      contentState.addPaintedArea(clipShape);
      // state.clip keeps only this path's shape; paintShading fills that shape on a later sh.
      contentState.clip = clip;
    }
    // Runs whether or not a clip was set, so n discards the path either way.
    contentState.path = new PathBuilder();
  }

  private final void setMiterLimit(float miterLimit) {
    // The miter limit is truncated to int: 1.414 becomes 1 and 10.5 becomes 10.
    this.state.graphicsState.setMiterLimit((int) miterLimit);
  }

  private final void doXObject(List<byte[]> list) throws ParseException {
    // substring(1) drops the '/', so "/Im0" is looked up as "Im0"; a null reference makes
    // drawXObject return without drawing.
    final String xobjName = bytesToString(list.get(0)).substring(1);
    drawXObject(xobjName, this.state.resources.getXObject(xobjName));
  }

  /**
   * Image streams are decoded, cached per state and drawn, forms are rendered through the
   * renderer, other subtypes are logged, and a lookup that is not a dictionary draws nothing.
   */
  private final void drawXObject(String xobjName, final PdfResourceRef xobjRef)
      throws ParseException {
    if (xobjRef == null) { return; }
    final PdfObject xobj = this.state.lookupResource(xobjRef);
    if (xobj instanceof PdfDictionary) {
      final PdfDictionary xobjDict = (PdfDictionary) xobj;
      final PdfName xobjSubtype = (PdfName) xobjDict.get("Subtype");
      if (xobjSubtype == null) {
        Log.warn("Subtype is null. Cannot render xobject for Do command.");
        return;
      }
      if (xobjSubtype.getName().equals("Image")) {
        if (xobjDict.isStream()) {
          try {
            // Nothing is decoded once painting has stopped.
            if (this.state.paintingStopped) { return; }
            // The key combines object number and resource name, for example "obj_12_Im0", so one
            // stream used under two names is cached twice.
            String key = "obj_" + xobjDict.getObjectNumber() + '_'
                + xobjName;
            // A key is added to failedImages once its image could not be built, so a failing image is
            // attempted only once per state.
            if (this.state.failedImages.contains(key)) { return; }
            CachedImage cachedImage = this.state.imageCache
                .get(key);
            // On a miss an empty CachedImage is used, so the code below finds no image and creates
            // one.
            if (cachedImage == null) {
              cachedImage = CachedImage.empty();
            }
            final long startCacheTime = System.currentTimeMillis();
            // imageWasCached only decides whether the timing debug message is logged.
            final boolean imageWasCached = cachedImage.getImage() != null;
            BufferedImage xobjImage = (BufferedImage) cachedImage
                .getImage();
            Boolean xobjImageMask = (Boolean) cachedImage.getMask();
            if (xobjImage == null) {
              Log.debug("Creating image for Do command /"
                      + xobjName + " and filter "
                      + xobjDict.get("Filter") + '.');
              if (xobjDict.getStreamBytes() != null) {
                final long startRenderTime = System.currentTimeMillis();
                xobjImage = PdfRenderer
                    .createImage(xobjDict, false, null,
                        this.state);
                if (xobjImage != null) {
                  Log.debug("Created image ("
                          + xobjImage.getWidth() + 'x'
                          + xobjImage.getHeight()
                          + ") in "
                          + (System.currentTimeMillis()
                              - startRenderTime)
                          + "ms");
                  // A pixel size of 1 bit marks the image as a mask, which drawImage then
                  // receives.
                  xobjImageMask = Boolean.valueOf(
                      xobjImage.getColorModel()
                          .getPixelSize() == 1);
                  // Conversion and caching happen only outside text mode; in text mode the image
                  // is rebuilt on each Do and never stored.
                  if (!this.state.isTextMode()) {
                    // convert image to the color model of the default screen configuration
                    // A headless server has no screen, and the image is kept as it is.
                    final GraphicsConfiguration gfxConf = GraphicsEnvironment.isHeadless() ? null
                        : GraphicsEnvironment
                        .getLocalGraphicsEnvironment()
                        .getDefaultScreenDevice()
                        .getDefaultConfiguration();
                    // When the color models differ, the image is redrawn into one compatible with
                    // the default screen configuration. TRANSLUCENT keeps
                    // an alpha channel.
                    if (gfxConf != null && !xobjImage.getColorModel()
                        .equals(gfxConf.getColorModel())) {
                      final BufferedImage newImage = gfxConf
                          .createCompatibleImage(
                              xobjImage.getWidth(),
                              xobjImage.getHeight(),
                              Transparency.TRANSLUCENT);
                      final Graphics g = newImage
                          .getGraphics();
                      g.drawImage(xobjImage, 0, 0, null);
                      g.dispose();
                      xobjImage = newImage;
                    }
                    this.state.imageCache.put(key,
                        CachedImage.of(xobjImage,
                            xobjImageMask));
                  }
                }
              }
            }
            if (xobjImage != null) {
              if (!imageWasCached) {
                Log.debug("Requested image '" + key
                    + "' rendered new in "
                    + (System.currentTimeMillis()
                        - startCacheTime)
                    + "ms.");
              }
              PdfRenderer.drawImage(xobjImage, xobjDict,
                  ObjectUtils.isTrue(xobjImageMask),
                  this.state);
              // flush frees the image's reconstructable resources; the cached reference stays
              // usable for later Do operators.
              xobjImage.flush();
            } else {
              Log.warn(
                  "Could not create image for pdf renderer: Do="
                      + xobjName + " Dict=" + xobjDict);
              // Only a null result marks the key as failed; the exceptions caught below are logged
              // without marking it, so such an image is tried again on the next Do.
              this.state.failedImages.add(key);
            }
          } catch (final ImagingOpException e1) {
            // Both catch blocks log and swallow, so no exception from one image escapes to the
            // rest of the stream.
            Log.error(e1,
                    "error during image rendering Do=" + xobjName);
          } catch (final Exception e) {
            Log.error(e,
                    "error during image rendering Do=" + xobjName);
          }
        }
      } else if (xobjSubtype.getName().equals("Form")) {
        // Forms are not entered at all once painting has stopped, unlike paths, whose painted
        // areas are still recorded.
        if (!this.state.paintingStopped) {
          this.renderer.renderForm(xobjDict, this.state);
        }
      } else {
        Log.warn("Cannot render xobject for Do command because subtype '"
            + xobjSubtype + " is unknown.");
      }
    }
  }

  private final void concatMatrix(final List<byte[]> list) {
    for (int i = 0; i < 6; i++) {
      // The six numbers go into the shared operands array, which setTextMatrix also overwrites.
      this.state.operands[i] = bytesToFloat(list.get(i));
    }
    concatCtm(this.state.operands);
  }

  private final void concatCtm(float[] m) {
    concatCtmOn(m, this.state);
  }

  /**
   * Builds the 3 × 3 form [[a b 0] [c d 0] [e f 1]] and passes it as the left factor with the
   * current CTM on the right; the product becomes the new CTM.
   */
  static void concatCtmOn(float[] m, ContentStreamState contentState) {
    final double[][] mat3x3 = {{m[0], m[1], 0.0D}, {m[2], m[3], 0.0D}, {m[4], m[5], 1.0D}};
    final Matrix ctm = contentState.graphicsState.getCtm();
    final Matrix n = new Matrix(Matrix.multiplyArrays(mat3x3, ctm.values));
    contentState.graphicsState.setCtm(n);
  }

  private final void setColorSpace(String name, boolean stroke) {
    ColorSpace cs;
    // A color space defined under this name in the resources wins. Only otherwise are the four
    // built-in names recognized, and any other name falls back to DeviceRGB with a warning.
    if (this.state.resources
        .getColorSpace(name) != null) {
      cs = this.state.resources
          .getColorSpace(name);
    } else {
      switch (name) {
        case "DeviceGray":
        case "DeviceRGB":
        case "DeviceCMYK":
        case "Pattern": {
          cs = ColorSpace.forName(name);
          break;
        }
        default: {
          Log.warn("Unknown pdf colorspace '" + name
              + "'. Using default 'DeviceRGB'");
          cs = ColorSpace.forName("DeviceRGB");
          break;
        }
      }
    }
    if (stroke) {
      this.state.graphicsState.setStrokeColorSpace(cs);
    } else {
      this.state.graphicsState.setFillColorSpace(cs);
    }
  }

  private final void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    this.state.path.curveTo(x1, y1, x2, y2, x3, y3);
  }

  private final void curveToY(float x2, float y2, float x3, float y3) {
    this.state.path.curveToY(x2, y2, x3, y3);
  }

  private final void curveToV(float x1, float y1, float x3, float y3) {
    this.state.path.curveToV(x1, y1, x3, y3);
  }

  private final void setGrayColor(float k, boolean stroking) {
    if (stroking) {
      this.state.graphicsState.setStrokeColorSpaceType(ColorSpace.GRAY);
      // The float Color constructor takes components in 0 to 1, so 0.5 gives a mid gray.
      this.state.graphicsState.setStrokeColor(new Color(k, k, k));
    } else {
      this.state.graphicsState.setFillColorSpaceType(ColorSpace.GRAY);
      this.state.graphicsState.setFillColor(new Color(k, k, k));
    }
  }

  private final void setExtGState(final String extStateRef) throws ParseException {
    // lookup resources ExtGState for name
    final PdfObject extGState = this.state.resources.getResources()
        .lookup("ExtGState");
    // ExtGState is looked up in the current resources (state.resources), those of a form XObject while
    // it is rendered. A missing or non-dictionary entry is ignored.
    if (extGState != null && extGState instanceof PdfDictionary) {
      // "/GS1" is looked up as "GS1" in the ExtGState dictionary.
      String name = extStateRef;
      if (name.startsWith("/")) {
        name = name.substring(1);
      }
      final PdfObject extStateObject = ((PdfDictionary) extGState)
          .lookup(name);
      if (extStateObject instanceof PdfDictionary) {
        try {
          this.state.graphicsState
              .applyExtGState((PdfDictionary) extStateObject);
        } catch (final Exception e) {
          // ignore
        }
      }
      // ignore case where extStateObject is an array or something else
    }
  }

  private final void setDashPattern() {
  }

  private final void setType3Width() {
  }

  private final void setType3BoundingBox() {
  }

  private final void paintPath(boolean evenOdd, boolean close) {
    // evenOdd selects the even-odd rule, as W* does; otherwise the non-zero rule, as W does.
    this.state.path.setWindingRule(evenOdd ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
    if (close) {
      this.state.path.closePath();
    }
    final Shape s = this.state.path
        .createShape(this.state.graphicsState.getCtm().values,
            this.state.path.isClip());
    if (s != null) {
      try {
        if (!this.state.paintingStopped) {
          // FILL_STROKE makes paintShape fill and then stroke this same shape.
          paintShape(s, RenderMode.FILL_STROKE);
        }
        // addPaintedArea runs even when painting has stopped.
        this.state.addPaintedArea(s);
      } catch (final ParseException e) {
        Log.exception(e);
      }
    }
    // The path is reset even when no shape could be built.
    this.state.path = new PathBuilder();
  }

  private final void setLineWidth(float width) {
    this.state.graphicsState.setLineWidth(width);
  }

  private final void setClipNonZero() {
    markClipNonZero(this.state);
  }

  /**
   * Static so that code holding only a ContentStreamState can mark the path the same way W does.
   */
  static void markClipNonZero(ContentStreamState contentState) {
    // W uses the non-zero rule and W* the even-odd rule. Both only mark the path; the clip takes
    // effect at the next n.
    contentState.path.setWindingRule(Path2D.WIND_NON_ZERO);
    contentState.path.setClip(true);
  }

  private final void setClipEvenOdd() {
    this.state.path.setWindingRule(Path2D.WIND_EVEN_ODD);
    this.state.path.setClip(true);
  }

  private final void setFlatness() {
  }

  /**
   * Parses the operand into tokens, reads the dictionary entries, runs the filters, builds a color
   * key for 1-bit data, then creates and draws the image. A null operand draws nothing.
   */
  private final void drawInlineImage(final byte[] bb) {
    if (bb == null) { return; }
    final List<String> list = new ArrayList<>();
    byte[] data = null;
    for (int i = 0; i < bb.length; i++) {
      // new statement. token or operator
      if (!CharClassifier.isWhitespace(bb[i])) {
        String token;
        // A name runs from '/' until whitespace, '<', '[' or another '/', so "/W 10/H 5" splits
        // into "/W", "10", "/H", "5"; i-- steps back so the loop's i++ lands on the delimiter.
        if (bb[i] == '/') {
          final StringBuilder sb = new StringBuilder();
          sb.append((char) bb[i]);
          i++;
          while (i < bb.length && !CharClassifier
              .isWhitespace(bb[i]) && bb[i] != '<' && bb[i] != '['
              && bb[i] != '/') {
            sb.append((char) bb[i++]);
          }
          i--;
          token = sb.toString();
          list.add(token);
          if (token.equals("ID")) {
            list.add(new String(bb, i + 1, bb.length - (i + 1), StandardCharsets.UTF_8));
            break;
          }
        } else if (bb[i] == '[') {
          final StringBuilder sb = new StringBuilder();
          sb.append((char) bb[i]);
          i++;
          while (i < bb.length && bb[i] != ']') {
            sb.append((char) bb[i++]);
          }
          if (i < bb.length) {
            sb.append((char) bb[i]);
          }
          token = sb.toString();
          list.add(token);
        } else if (bb[i] == ' ') {
          // skip whitespaces
        } else {
          // Any other token runs until whitespace, '>', '[' or '/'.
          final StringBuilder sb = new StringBuilder();
          sb.append((char) bb[i]);
          i++;
          while (i < bb.length && !CharClassifier
              .isWhitespace(bb[i]) && bb[i] != '>' && bb[i] != '['
              && bb[i] != '/') {
            sb.append((char) bb[i++]);
          }
          i--;
          token = sb.toString();
          list.add(token);
          // When the bare keyword ID is read, i points at its 'D'; data starts two bytes later,
          // skipping the one whitespace byte after ID, and runs to the end of the operand.
          // Math.min keeps the start in bounds, giving empty data when ID ends the operand.
          if (token.equals("ID")) {
            final int dataStart = Math.min(i + 1 + 1, bb.length);
            data = Arrays.copyOfRange(bb, dataStart, bb.length);
            break;
          }
        }
      }
    }
    // Defaults for missing or unparsable entries: width and height 0, 1 bit per component, no
    // filter.
    PdfDictionary imgDict = new PdfDictionary(null);
    String filter = null;
    int width = 0;
    int height = 0;
    int bpc = 1;
    int predictor = 0;
    int colors = 0;
    int columns = 0;
    int k = 0;
    int[] decodeArray = null;
    boolean imageMask = false;
    boolean ccitt = false;
    byte[] colorKey = null;
    // Each recognized key consumes the next token as its value. Because i++ sits inside each try,
    // a key at the very end throws there and keeps its default.
    for (int i = 0; i < list.size(); i++) {
      byte[] bs;
      switch (list.get(i)) {
        case "/Width":
        case "/W": {
          try {
            i++;
            width = Integer.parseInt(list.get(i));
          } catch (final Exception e) {
            // ignore error
          }
          break;
        }
        case "/Height":
        case "/H": {
          try {
            i++;
            height = Integer.parseInt(list.get(i));
          } catch (final Exception e) {
            // ignore error
          }
          break;
        }
        case "/ImageMask":
        case "/IM": {
          try {
            i++;
            imageMask = Boolean.valueOf(list.get(i));
          } catch (final Exception e) {
            // ignore error
          }
          break;
        }
        // Only a BitsPerComponent default is ensured here. The entries inside the decode-parameter
        // dictionary are tokenized flat, so its /K and /Columns keys reach their own cases below.
        case "/DP": {
          if (!imgDict.containsKey("BitsPerComponent")) {
            imgDict.put("BitsPerComponent", PdfInteger.DEFAULT_BITS_PER_COMPONENT);
          }
          break;
        }
        case "/CS": {
          i++;
          if (i >= list.size()) {
            break;
          }
          final String colorSpace = list.get(i);
          // Only an array color space starting with "/I" is used: the hex between its first '<'
          // and last '>' becomes colorKey. Plain names are skipped, and a parsing failure is only
          // logged.
          if (colorSpace.startsWith("[") && colorSpace.length() > 1) {
            final String indexedColorSpace = colorSpace
                .substring(1, colorSpace.length() - 1);
            try {
              if (indexedColorSpace.startsWith("/I")) {
                final String hexColors = indexedColorSpace.substring(
                    indexedColorSpace.indexOf('<') + 1, indexedColorSpace.lastIndexOf('>'));
                colorKey = Hex.decode(hexColors);
              }
            } catch (final Exception e) {
              Log.warn("cant parse colorspace array for inline graphic:"
                  + e.getMessage());
            }
          }
          break;
        }
        case "/BitsPerComponent":
        case "/BPC": {
          try {
            i++;
            bpc = Integer.parseInt(list.get(i));
          } catch (final Exception e) {}
          // One bit per component marks the data for the color-key step below, unless a filter
          // list later overrides the flag.
          ccitt = (bpc == 1);
          imgDict.put("BitsPerComponent", new PdfInteger(bpc));
          break;
        }
        case "/D":
        case "/Decode": {
          i++;
          if (i >= list.size()) {
            break;
          }
          final String decodeStr = list.get(i);
          try {
            final List<String> decodeArrayBytes = new ArrayList<>();
            bs = decodeStr.getBytes(StandardCharsets.UTF_8);
            final StringBuilder decodeBuffer = new StringBuilder();
            // Splits on space, CR and LF, skips '[', and stops at ']'. Values must be integers:
            // "[1 0]" gives {1, 0}, while "[0.0 1.0]" fails parseInt, is logged, and leaves
            // decodeArray null.
            for (int k2 = 0; k2 < bs.length; k2++) {
              switch (bs[k2]) {
                case ' ':
                case '\r':
                case '\n': {
                  if (decodeBuffer.length() > 0) {
                    decodeArrayBytes.add(decodeBuffer.toString());
                  }
                  decodeBuffer.delete(0, decodeBuffer.length());
                  break;
                }
                case '[': {
                  break;
                }
                case ']': {
                  if (decodeBuffer.length() > 0) {
                    decodeArrayBytes.add(decodeBuffer.toString());
                  }
                  k2 = bs.length + 1;
                  break;
                }
                default: {
                  decodeBuffer.append((char) bs[k2]);
                }
              }
            }
            decodeArray = decodeArrayBytes.stream().mapToInt(Integer::parseInt).toArray();
          } catch (final Exception e) {
            Log.error(e, "cannot parse /Decode array");
          }
          break;
        }
        case "/K": {
          try {
            i++;
            k = Integer.parseInt(list.get(i));
          } catch (final Exception e) {}
          // K, Columns, Colors and Predictor are stored even when parsing failed, then holding 0.
          imgDict.put("K", new PdfInteger(k));
          break;
        }
        case "/Columns": {
          try {
            i++;
            columns = Integer.parseInt(list.get(i));
          } catch (final Exception e) {}
          imgDict.put("Columns", new PdfInteger(columns));
          break;
        }
        case "/Colors": {
          try {
            i++;
            colors = Integer.parseInt(list.get(i));
          } catch (final Exception e) {}
          imgDict.put("Colors", new PdfInteger(colors));
          break;
        }
        case "/F": {
          i++;
          if (i >= list.size()) {
            break;
          }
          // The value is trimmed and may be a single name such as "/CCF" or an array such as
          // "[/AHx /CCF]".
          filter = list.get(i).trim();
          break;
        }
        case "/Predictor": {
          try {
            i++;
            predictor = Integer.parseInt(list.get(i));
          } catch (final Exception e) {}
          imgDict.put("Predictor", new PdfInteger(predictor));
          break;
        }
      }
    }
    // With no BPC, DP, K, Columns, Colors or Predictor entry the dictionary is dropped, so the
    // filters get null parameters and Width and Height are not added.
    if (imgDict.isEmpty()) {
      imgDict = null;
    }
    if (filter != null) {
      try {
        final String[] filterArray;
        // Array elements are each prefixed with '/' to form filter names; a single name is used as
        // is.
        if (filter.charAt(0) == '[') {
          final PdfArray filterParse = PdfArray
              .parse(filter.getBytes(StandardCharsets.UTF_8));
          final int fCount = filterParse.size();
          filterArray = new String[fCount];
          for (int j = 0; j < fCount; j++) {
            filterArray[j] = '/' + filterParse.get(j).toString();
          }
        } else {
          filterArray = new String[] { filter };
        }
        if (imgDict != null) {
          imgDict.put("Width", new PdfInteger(width));
          imgDict.put("Height", new PdfInteger(height));
        }
        // Filters run in array order, each on the previous output. ccitt ends up reflecting only
        // the last filter: "[/AHx /CCF]" sets it and "[/CCF /AHx]" clears it, overriding the
        // bits-per-component rule.
        for (final String currentfilter : filterArray) {
          data = StreamFilters.decode(data, currentfilter, imgDict);
          ccitt = currentfilter.equals("/CCF");
        }
      } catch (final Exception e) {
        // Any decoding failure is logged and data becomes null, which createInlineImage then
        // receives.
        Log.warn("Could not decode inline image data using filter '"
            + filter + "' : " + e.getClass().getName() + ' '
            + e.getMessage());
        data = null;
      }
    }
    boolean invertColors = false;
    // Inversion is requested only for an image mask whose Decode array starts with 1, as with "/IM
    // true /D [1 0]".
    if (imageMask && decodeArray != null && decodeArray.length > 0) {
      invertColors = decodeArray[0] == 1;
    }
    // The 6 bytes hold two RGB triples: the current color, taken from the stroke color in STROKE
    // text mode and otherwise from the fill color, and 0xFF, 0xFF, 0xFF written as byte -1.
    // Without inversion the color comes first; with inversion the order is swapped and
    // invertColors is cleared, so the inversion is carried only by the key order.
    if (colorKey == null && ccitt) {
      colorKey = new byte[6];
      Color c;
      if (this.state.textState.getRenderMode() == RenderMode.STROKE) {
        c = this.state.graphicsState.getStrokeColor();
      } else {
        c = this.state.graphicsState.getFillColor();
      }
      if (invertColors) {
        colorKey[0] = -1;
        colorKey[1] = -1;
        colorKey[2] = -1;
        colorKey[3] = (byte) c.getRed();
        colorKey[4] = (byte) c.getGreen();
        colorKey[5] = (byte) c.getBlue();
        invertColors = false;
      } else {
        colorKey[0] = (byte) c.getRed();
        colorKey[1] = (byte) c.getGreen();
        colorKey[2] = (byte) c.getBlue();
        colorKey[3] = -1;
        colorKey[4] = -1;
        colorKey[5] = -1;
      }
    }
    final BufferedImage xobjImage = PdfRenderer
        .createInlineImage(width, height, bpc, data, null,
            colorKey, invertColors, this.state);
    // A 1-bit result is drawn as a mask; a null result draws nothing.
    if (xobjImage != null) {
      PdfRenderer.drawImage(xobjImage, null,
          xobjImage.getColorModel().getPixelSize() == 1, this.state);
      xobjImage.flush();
    }
  }

  private final void setLineJoin(int value) {
    this.state.graphicsState.setLineJoin(value);
  }

  private final void setLineCap(int value) {
    this.state.graphicsState.setLineCap(value);
  }

  private final void fillPath(boolean evenOdd) {
    // f* passes true and gets the even-odd rule; f and F pass false and get the non-zero rule.
    this.state.path.setWindingRule(evenOdd ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
    // The path is always closed first, so open subpaths are filled as if closed.
    this.state.path.closePath();
    // create shape based on accumulated path
    final Shape shape = this.state.path
        .createShape(this.state.graphicsState.getCtm().values,
            this.state.path.isClip());
    if (shape != null) {
      try {
        // paint shape to graphics
        if (!this.state.paintingStopped) {
          paintShape(shape, RenderMode.FILL);
        }
        this.state.addPaintedArea(shape);
      } catch (final ParseException e) {
        Log.exception(e);
      }
    }
    // reset path
    this.state.path = new PathBuilder();
  }

  private final void setCharSpacing(float charSpacing) {
    this.state.textState.setCharSpacing(charSpacing);
  }

  private final void setWordSpacing(float wordSpacing) {
    this.state.textState.setWordSpacing(wordSpacing);
  }

  private final void setTextRenderingMode(List<byte[]> list) {
    final int rm = PdfInteger.parse(list.get(0));
    // A value with no matching mode, such as 9, falls back to FILL with a warning.
    RenderMode m = RenderMode.fromValue(rm);
    if (m == null) {
      Log.warn("Encountered unknown value '" + rm
          + "' for text rendering mode. Using fallback mode FILL.");
      m = RenderMode.FILL;
    }
    this.state.textState.setRenderMode(m);
  }

  private final void nextLine() {
    // With leading 14 this acts as "0 -14 TD": moveTextLineLeading sets the leading to 14 again
    // and moves the line down by 14.
    moveTextLineLeading(0.0F, -this.state.textState.getLeading());
  }

  private final void setHorizontalScaling(float percent) {
    // 50 percent is stored as 0.5, and showGlyphs multiplies advances and TJ shifts by this
    // factor.
    this.state.textState.setHorizontalScaling(percent / 100.0F);
  }

  private final void setTextRise(float rise) {
    this.state.textState.setRise(rise);
  }

  private final void setFont(List<byte[]> list) {
    // The font name loses its '/', so "/F1" becomes "F1"; a size that is not a number falls back
    // to 12 with a warning.
    final String fontRef = bytesToString(list.get(0)).substring(1);
    float size;
    try {
      size = bytesToFloat(list.get(1));
    } catch (final NumberFormatException nfe) {
      size = 12.0F;
      Log.warn("error reading fontsize (Tf) for " + fontRef
          + " : " + nfe.getMessage());
    }
    final PdfFont dic = this.state.resources.getFont(fontRef);
    this.state.textState.setFont(dic);
    this.state.textState.setFontSize(size);
  }

  private final void setTextMatrix(List<byte[]> list) {
    for (int i = 0; i < 6; i++) {
      this.state.operands[i] = bytesToFloat(list.get(i));
    }
    final double[][] vals = {{this.state.operands[0], this.state.operands[1], 0.0D},
        {this.state.operands[2], this.state.operands[3], 0.0D},
        {this.state.operands[4],
            this.state.operands[5], 1.0D}};
    // Both matrices get equal but separate Matrix instances, and the pending shift and TJ
    // adjustment are zeroed so no advance from earlier text moves the first glyph away from the
    // new origin.
    this.state.setTextMatrix(new Matrix(vals));
    this.state.setLineMatrix(new Matrix(vals));
    this.state.pendingShift = 0.0D;
    this.state.tjAdjustment = 0.0D;
  }

  private final void showText(byte[] bytes) throws ParseException {
    showTextWithAdjust(bytes);
  }

  private static TokenType tokenType(final byte b) {
    // Classification uses only the first byte: anything that is not whitespace, a bracket, '<' or
    // '(' starts a number, including '-' and '.'.
    if (CharClassifier.isWhitespace(b)) { return TokenType.DEFAULT; }
    // The TJ array's own brackets are skipped, so a trailing adjustment stays summed in tjAdjustment.
    if (b == '[' || b == ']') { return TokenType.DEFAULT; }
    if (b == '<') { return TokenType.HEX_STRING; }
    if (b == '(') { return TokenType.LITERAL_STRING; }
    return TokenType.NUMBER;
  }

  private final void showTextWithAdjust(final byte[] bytes) throws ParseException {
    // Invisible text returns before any text is collected or any advance is applied, so following
    // glyphs are not moved by this string's width.
    if (this.state.textState.getRenderMode() == RenderMode.INVISIBLE) {
      return;
    }
    if (this.state.output != null) {
      this.state.addText(new String(bytes, StandardCharsets.UTF_8), this.state.textState.getFont());
    }
    // For size 12, scaling 0.5 and rise 3 the cells become 6 horizontally, 12 vertically and a
    // vertical offset of 3; the other cells keep whatever values they had.
    this.state.textStateMatrix[0][0] = this.state.textState.getFontSize()
        * this.state.textState.getHorizontalScaling();
    this.state.textStateMatrix[1][1] = this.state.textState.getFontSize();
    this.state.textStateMatrix[2][1] = this.state.textState.getRise();
    int i = 0;
    while (i < bytes.length) {
      switch (tokenType(bytes[i])) {
        case NUMBER: {
          // Numbers between strings add up in tjAdjustment until the next string uses them.
          i = readNumber(bytes, i);
          break;
        }
        case HEX_STRING: {
          i = readHexString(bytes, i + 1);
          showGlyphs(PdfStringKind.HEXADECIMAL_STRING, i);
          break;
        }
        case LITERAL_STRING: {
          i = readLiteralString(bytes, i + 1);
          showGlyphs(PdfStringKind.LITERAL_STRING, i);
          break;
        }
        case DEFAULT: {
          i++;
          break;
        }
      }
    }
  }

  /**
   * i is the operand index just past the string; showGlyphsOn uses it to compute each glyph's
   * offset.
   */
  private final void showGlyphs(final PdfStringKind type, final int i) throws ParseException {
    // The lexer reads a snapshot of the collected bytes, and the buffer is reset at once so the
    // next string in a TJ array starts empty.
    final PushbackLexer parser = new PushbackLexer(new ByteArrayInputStream(
        this.state.buffer.toByteArray()));
    this.state.buffer.reset();
    // Converts the TJ adjustment summed in tjAdjustment into a horizontal shift in text space and adds
    // it to the shift already pending in pendingShift. Adjustments are in thousandths and are
    // subtracted: -250 at size 12 and scaling 1 gives +3.
    this.state.pendingShift = -(this.state.textState.getHorizontalScaling()
        * this.state.tjAdjustment
        * this.state.textState.getFontSize()) / 1000.0D
        + this.state.pendingShift;
    this.state.tjAdjustment = 0.0D;
    final Stroke oldStroke = this.state.graphics.getStroke();
    final Composite oldComposite = this.state.graphics.getComposite();
    // Paint and alpha come from the stroke color in STROKE mode and from the fill color otherwise;
    // stroke and composite are put back after the glyph loop.
    if (!this.state.paintingStopped) {
      float alpha;
      if (this.state.textState.getRenderMode() == RenderMode.STROKE) {
        this.state.graphics
            .setPaint(this.state.graphicsState.getStrokeColor());
        alpha = this.state.graphicsState.getStrokeAlpha();
      } else {
        this.state.graphics.setPaint(this.state.graphicsState.getFillColor());
        alpha = this.state.graphicsState.getFillAlpha();
      }
      this.state.graphics.setStroke(this.state.graphicsState.getStroke());
      if (alpha != 1.0F) {
        this.state.graphics.setComposite(
            AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
      }
    }
    final PdfFont font = this.state.textState.getFont();
    ContentToken chToken;
    // Each glyph first applies the previous advance plus any TJ shift to the text matrix, then
    // takes the rendering matrix, then computes its own advance for the next turn. The last
    // glyph's advance stays in pendingShift, so the next string continues after it.
    while ((chToken = readToken(type, parser, font)) != null) {
      translateTextMatrix(this.state.pendingShift, 0.0D);
      final Matrix trm = currentTextMatrix();
      final float glyphWidth = font
          .getWidth(chToken.getCode());
      final float wordSpace = (chToken.getCode() == ' ')
          ? this.state.textState.getWordSpacing()
          : 0.0F;
      // Width 0.5, size 12, character spacing 1, no word spacing and scaling 1 give 0.5 × 12 + 1 =
      // 7. Word spacing is added only when the code is 32.
      this.state.pendingShift = (glyphWidth * this.state.textState.getFontSize()
              + this.state.textState.getCharSpacing() + wordSpace)
              * this.state.textState.getHorizontalScaling();
      // The transform is saved and restored because showGlyphsOn concatenates the glyph transform
      // into the graphics.
      final AffineTransform at = this.state.graphics.getTransform();
      showGlyphsOn(i, font, trm.values, chToken, parser,
          glyphWidth);
      this.state.graphics.setTransform(at);
    }
    this.state.graphics.setStroke(oldStroke);
    this.state.graphics.setComposite(oldComposite);
  }

  /**
   * Returns null at the end of the string data. For composite two-byte fonts two one-byte tokens
   * combine big-endian, so 0x01 then 0x2A give 0x012A (298) with their lengths summed; a trailing
   * lone byte throws ParseException.
   */
  @Nullable
  private final ContentToken readToken(final PdfStringKind type, final PushbackLexer parser, final PdfFont font)
      throws ParseException {
    final ContentToken chToken = parseToken(parser, type);
    if (chToken.getCode() < 0) { // end of the string data
      return null;
    } else if (font.isComposite() && font.isTwoByteEncoding()) {
      final ContentToken token2 = parseToken(parser, type);
      if (token2.getCode() >= 0) {
        chToken.setCode((chToken.getCode() << 8)
            | token2.getCode());
        chToken.setLength(chToken.getLength()
            + token2.getLength());
      } else {
        throw new ParseException("Second UCS-2 byte missing in PDF Tj: "
            + Hex.encode(this.state.buffer.toByteArray()), 0);
      }
    }
    return chToken;
  }

  private final void showGlyphsOn(final int i, final PdfFont font, final double[][] ts, final ContentToken chToken,
      final PushbackLexer parser, final float glyphWidth)
      throws ParseException {
    final int chcode = chToken.getCode();
    // A Type3 glyph runs its own content stream: the state is pushed, the glyph procedure parsed,
    // the CTM set to the font matrix times the rendering matrix, the commands rendered with the
    // same state, and the state popped. A font without that procedure only logs.
    if (font.getFontType() == FontType.TYPE3) {
      final byte[] glyphData = font.getCharProc(chcode);
      if (glyphData != null) {
        pushGraphicsState(this.state);
        final List<PdfCommand> glyphContentStream = ContentParser
            .parse(glyphData);
        final Matrix fontMatrix = Matrix
            .multiply(Matrix.fromArray(font.getFontMatrix()), currentTextMatrix());
        this.state.graphicsState.setCtm(fontMatrix);
        this.renderer.renderCommands(glyphContentStream, this.state);
        popGraphicsState(this.state);
      } else {
        Log.info("Found type3 font which does not have any character procedures.");
      }
    } else {
      Area glyphShape = font
          .getGlyphShape(chToken.getCode());
      // With an unflipped font matrix, the rendering matrix is scaled by font matrix entries 0 and
      // 3.
      if (font.hasFontMatrix() && !font.isFlipped()) {
        final AffineTransform at = new AffineTransform(ts[0][0],
            ts[0][1], ts[1][0], ts[1][1],
            ts[2][0], ts[2][1]);
        at.scale(font.getFontMatrixValue(0), font.getFontMatrixValue(3));
        this.state.graphics.transform(at);
      } else {
        // Otherwise the second row is negated to flip the y axis, and an outline wider than its
        // advance is squeezed horizontally: an advance of 0.5 over a bounds width of 0.625 gives a
        // scale of 0.8. Outlines as narrow as their advance or narrower stay unchanged.
        final AffineTransform at = new AffineTransform(ts[0][0],
            ts[0][1], -ts[1][0], -ts[1][1],
            ts[2][0], ts[2][1]);
        if (!glyphShape.isEmpty()) {
          final double wi = glyphWidth
              / glyphShape.getBounds2D().getWidth();
          if (wi < 1.0D && wi != 0.0D) {
            glyphShape.transform(AffineTransform
                .getScaleInstance(wi, 1.0D));
          }
        }
        this.state.graphics.transform(at);
      }
      if (!this.state.paintingStopped) {
        if (this.state.textState.getRenderMode() == RenderMode.STROKE) {
          this.state.graphics.draw(glyphShape);
        } else {
          this.state.graphics.fill(glyphShape);
        }
      }
      // The offset counts back from the position after the string by the bytes still unread and
      // this token's length; glyphs without a Unicode mapping are drawn but not collected.
      if (this.state.output != null) {
        final String unicodeValue = font
            .toUnicode(chToken.getCode());
        if (unicodeValue != null) {
          chToken.setOffset(i - parser.available()
              - chToken.getLength());
          chToken.setText(unicodeValue);
          chToken.setMapped(true);
          this.state.collectGlyph(glyphShape, chToken);
        }
      }
    }
  }

  /**
   * Writes only the translation cells of the shared translationMatrix and multiplies it on the
   * left of the text matrix, so the shift is in text space; the line matrix is untouched.
   */
  private final void translateTextMatrix(double x, double y) {
    this.state.translationMatrix[2][0] = x;
    this.state.translationMatrix[2][1] = y;
    this.state.setTextMatrix(
        Matrix.multiply(new Matrix(this.state.translationMatrix),
            this.state.getTextMatrix()));
  }

  /**
   * The rendering matrix is the text-state matrix times the text matrix times the CTM.
   */
  private final Matrix currentTextMatrix() {
    return Matrix.multiplyAll(new Matrix[] {
        new Matrix(this.state.textStateMatrix),
        this.state.getTextMatrix(), this.state.graphicsState.getCtm()});
  }

  /**
   * Copies one literal string body into state.buffer and returns the index just past its closing
   * ')', or the array length if there is none. Nested parentheses are kept, so "(a(b)c)" stores
   * "a(b)c"; a backslash is copied together with the next byte, so "\)" does not end the string.
   */
  private final int readLiteralString(byte[] str, int i) {
    int parens = 0;
    while (i < str.length) {
      final byte c = str[i++];
      switch (c) {
        case '(': {
          parens++;
          this.state.buffer.write(c);
          break;
        }
        case ')': {
          if (parens == 0) {
            return i;
          }
          parens--;
          this.state.buffer.write(c);
          break;
        }
        case '\\': {
          if (i + 1 < str.length) {
            this.state.buffer.write(c);
            this.state.buffer.write(str[i++]);
          } else {
            Log.warn("Malformed TJ parameter");
          }
          break;
        }
        default: {
          this.state.buffer.write(c);
          break;
        }
      }
    }
    return i;
  }

  /**
   * Copies hex digits until '>' and returns the index after it, or the array length if none; the
   * digits stay undecoded for the lexer.
   */
  private final int readHexString(byte[] arr, int i) {
    while (i < arr.length) {
      final byte c = arr[i++];
      if (c == '>') { return i; }
      this.state.buffer.write(c);
    }
    return i;
  }

  /**
   * Extends from a byte already classified as a number over further number characters; "-250" adds
   * -250 to tjAdjustment. An unparsable value resets the whole sum to 0, dropping earlier
   * adjustments too. The returned end always exceeds i, so the scanning loop advances.
   */
  private final int readNumber(byte[] str, int i) {
    int end = i + 1;
    while (end < str.length && CharClassifier
        .isNumberChar(str[end])) {
      end++;
    }
    try {
      this.state.tjAdjustment += Double.parseDouble(
          new String(Arrays.copyOfRange(str, i, end)));
    } catch (final NumberFormatException nfe) {
      Log.warn("Could not parse text position adjustment in PDF Tj: "
          + new String(Arrays.copyOfRange(str, i, end))
          + '"');
      this.state.tjAdjustment = 0.0D;
    }
    return end;
  }

  /**
   * A non-stroke paint with a Pattern fill color space renders the pattern form; otherwise the
   * shape is filled with the fill color and alpha and stroked with the stroke settings, and
   * composite and paint are restored at the end.
   */
  private final void paintShape(Shape shape, RenderMode renderMode) throws ParseException {
    final Composite oldComp = this.state.graphics.getComposite();
    final Paint oldPaint = this.state.graphics.getPaint();
    // Pattern is the color space setShadingColorSpace accepts for patterns. When such a fill is
    // painted, the pattern's form is rendered instead of the fill; a stroke follows with its own
    // color.
    if (renderMode != RenderMode.STROKE && this.state.graphicsState.getFillColorSpace().getType() == ColorSpace.PATTERN) {
      // A missing pattern name, pattern dictionary or Resources entry logs a warning and paints
      // nothing, and the stroke of a FILL_STROKE is skipped as well.
      final String patternName = this.state.graphicsState.getFillPatternName();
      if (patternName == null) {
        Log.warn("No non stroking pattern name was set.");
        return;
      }
      final PdfDictionary pattern = this.state.resources
          .getPattern(patternName);
      if (pattern == null) {
        Log.warn("No non stroking pattern dict was found for pattern name "
            + patternName);
        return;
      }
      final PdfDictionary patternRes = (PdfDictionary) pattern
          .lookup("Resources");
      if (patternRes == null) {
        Log.warn("Resources of pattern /" + patternName
            + " is null.");
        return;
      }
      // render pattern by recursively calling renderer
      this.renderer.renderForm(pattern, this.state);
      // The recursive STROKE call takes the normal branch, so the stroke uses the stroke color,
      // not the pattern.
      if (renderMode == RenderMode.FILL_STROKE) {
        paintShape(shape, RenderMode.STROKE);
      }
      return;
    } else {
      if (renderMode == RenderMode.FILL || renderMode == RenderMode.FILL_STROKE) {
        final Color c = this.state.graphicsState.getFillColor();
        this.state.graphics.setPaint(c);
        final float alpha = this.state.graphicsState.getFillAlpha();
        if (alpha != 1.0F) {
          this.state.graphics.setComposite(
              AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
        if (!this.state.paintingStopped) {
          this.state.graphics.fill(shape);
        }
      }
      if (renderMode == RenderMode.STROKE || renderMode == RenderMode.FILL_STROKE) {
        final Stroke oldStroke = this.state.graphics.getStroke();
        Stroke newStroke = this.state.graphicsState.getStroke();
        final Color strokeColor = this.state.graphicsState
            .getStrokeColor();
        this.state.graphics.setStroke(newStroke);
        this.state.graphics.setPaint(strokeColor);
        // A line width of 0 is drawn 1 unit wide, keeping cap, join, miter limit and dash.
        if (newStroke instanceof BasicStroke && ((BasicStroke) newStroke).getLineWidth() == 0.0F) {
          final int linecap = ((BasicStroke) newStroke).getEndCap();
          final int linejoin = ((BasicStroke) newStroke).getLineJoin();
          final float miterlimit = ((BasicStroke) newStroke)
              .getMiterLimit();
          final float[] dash = ((BasicStroke) newStroke)
              .getDashArray();
          final float dash_phase = ((BasicStroke) newStroke)
              .getDashPhase();
          newStroke = new BasicStroke(1.0F, linecap, linejoin,
              miterlimit, dash, dash_phase);
          this.state.graphics.setStroke(newStroke);
        }
        final float alpha = this.state.graphicsState.getStrokeAlpha();
        if (alpha != 1.0F) {
          this.state.graphics.setComposite(
              AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
        if (!this.state.paintingStopped) {
          this.state.graphics.draw(shape);
        }
        this.state.graphics.setStroke(oldStroke);
      }
    }
    this.state.graphics.setComposite(oldComp);
    this.state.graphics.setPaint(oldPaint);
  }

  private static String bytesToString(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  /**
   * Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3" or ".5"; a name
   * such as "/F1" throws NumberFormatException, which is unchecked and leaves executeOperator
   * unless the caller catches it, as setFont does.
   */
  private static float bytesToFloat(byte[] bytes) {
    return Float.parseFloat(bytesToString(bytes));
  }

  private static ContentToken parseToken(PushbackLexer parser, PdfStringKind type) {
    // An empty lexer yields code -1, which readToken treats as the end; a lexer error is logged
    // and EOF returned instead.
    if (parser.available() == 0) { return new ContentToken(-1, 1); }
    try {
      return type.read(parser);
    } catch (final PdfParseException e) {
      Log.exception(e);
      return ContentToken.EOF;
    }
  }

  /**
   * Td: the new line matrix is the translation times the current line matrix. The text matrix gets
   * it and the line matrix a separate copy, so the per-glyph translations of the text matrix leave
   * the line start alone.
   */
  private final void moveTextLine(float tx, float ty) {
    this.state.translationMatrix[2][0] = tx;
    this.state.translationMatrix[2][1] = ty;
    final Matrix curTlMatrix = this.state.getLineMatrix();
    final Matrix n = Matrix
        .multiply(new Matrix(this.state.translationMatrix), curTlMatrix);
    this.state.setTextMatrix(n);
    this.state.setLineMatrix(n.copy());
    this.state.pendingShift = 0.0D;
    this.state.tjAdjustment = 0.0D;
  }

  private final void moveTextLineLeading(float tx, float ty) {
    // "0 -14 TD" sets the leading to 14 and then moves as Td.
    setTextLeading(-ty);
    moveTextLine(tx, ty);
  }

  private final void setTextLeading(float leading) {
    this.state.textState.setLeading(leading);
  }

  private final void setFillRgb(float r, float g, float b) {
    this.state.graphicsState.setFillColorSpaceType(ColorSpace.RGB);
    // The float Color constructor takes components in 0 to 1.
    this.state.graphicsState.setFillColor(new Color(r, g, b));
  }

  private final void setStrokeRgb(float r, float g, float b) {
    this.state.graphicsState.setStrokeColorSpaceType(ColorSpace.RGB);
    this.state.graphicsState.setStrokeColor(new Color(r, g, b));
  }

  /**
   * Chosen by tokenType from a token's first byte; DEFAULT bytes are skipped one at a time.
   */
  private enum TokenType {
    HEX_STRING, LITERAL_STRING, NUMBER, DEFAULT
  }
}
