package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import welroren.pdf.PDFAnnotationDataItem;

/**
 * Holds one signature dictionary, registered with the writer on construction, and caches the Info
 * dictionary, the AcroForm, form-field lookups and page dictionaries so that repeated calls edit
 * the same copies.
 */
public class SignatureFieldWriter {
/*
 * Wrapper for the writer for signature specific data.
 */

  private static class SigFlags {
    /*
     * Constants for the SigFlags value of the AcroForm dictionary.
     */
    static int SIGNATURES_EXIST = 1;
    static int APPEND_ONLY = 2;
  }

  /**
   * Maps the Action name of a SigFieldLock dictionary to the set of form fields that get locked;
   * names are matched exactly as "All", "Include" or "Exclude".
   */
  private enum LockAction {
    ALL("All") {
      @Override
      final void apply(PdfDocument doc, PdfWriter writer, PdfArray fields) throws ParseException {
        // Ignores the Fields array, so a null array is accepted for this action.
        applyToFields(doc, writer, field -> true);
      }
    },
    INCLUDE("Include") {
      @Override
      final void apply(PdfDocument doc, PdfWriter writer, PdfArray fields) throws ParseException {
        // Fields are matched by name against the string values of the array; a name listed twice
        // locks the field once.
        applyToFields(doc, writer, field -> fields.getStringValues().contains(field.getName()));
      }
    },
    EXCLUDE("Exclude") {
      @Override
      final void apply(PdfDocument doc, PdfWriter writer, PdfArray fields) throws ParseException {
        applyToFields(doc, writer, field -> !fields.getStringValues().contains(field.getName()));
      }
    };

    private final String name;
    /**
     * Collectors.toMap throws on a repeated key, so every constant needs a distinct name.
     */
    private static final Map<String, LockAction> BY_NAME = Stream.of(LockAction.values())
        .collect(Collectors.toMap(LockAction::getName, UnaryOperator.identity()));

    final String getName() {
      return this.name;
    }

    private static void applyToFields(PdfDocument doc, PdfWriter writer, Predicate<FormField> predicate)
        throws ParseException {
      // Each matching field gets both the Lock flag and the read-only setting.
      doc.getFormFields().stream()
          .filter(predicate)
          .forEach(field -> {
            field.addFlags(FieldFlags.LOCK.getValue());
            field.setReadOnly(writer, true);
          });
    }

    abstract void apply(PdfDocument doc, PdfWriter writer, PdfArray fields) throws ParseException;

    LockAction(String name) {
      this.name = name;
    }

    static LockAction fromName(String name) {
      return BY_NAME.get(name);
    }
  }

  private final PdfDocument document;
  private final PdfWriter writer;

  private final PdfDictionary signatureDict;
  private PdfDictionary infoDict;
  private PdfDictionary acroForm;

  private PdfArray pendingFields = new PdfArray();
  private LinkedHashMap<String, PdfDictionary> fieldsByName = new LinkedHashMap<>();
  private LinkedHashMap<Integer, PdfDictionary> pagesByIndex = new LinkedHashMap<>();

  private Map<Integer, PdfPage> pageByIndex = new LinkedHashMap<>();

  /**
   * Each problem with the lock dictionary logs a warning and returns without locking anything; no
   * exception is raised for bad content.
   */
  private final void applyFieldLock(PdfDictionary lockDict) throws ParseException {
    final PdfName action = lockDict.getAs("Action", PdfName.class);
    if (action == null) {
      Logger.warn("'SigFieldLock' dictionary does not contain value for 'Action'");
      return;
    }
    String actionName = action.getName();

    PdfArray fields = lockDict.getAs("Fields", PdfArray.class);

    // Include and Exclude need a Fields array
    if ((LockAction.INCLUDE.getName().equals(actionName)
        || LockAction.EXCLUDE.getName().equals(actionName))
        && fields == null) {
      Logger.warn("'SigFieldLock' dictionary does not contain required value for 'Fields'");
      return;
    }

    // Unknown names give null here instead of an exception.
    LockAction lockAction = LockAction.fromName(actionName);
    if (lockAction == null) {
      Logger.warn("Encountered illegal value '" + actionName + "' for Action in SigFieldLock");
      return;
    }
    lockAction.apply(document, writer, fields);
  }

  public SignatureFieldWriter(PdfDocument document, PdfWriter writer) {
    this.document = document;
    this.writer = writer;

    this.signatureDict = new PdfDictionary(this.document);
    // Registered at once so the dictionary has an object number and reference before V entries and
    // annotations point at it.
    writer.addObject(signatureDict, true);
  }

  public PdfDictionary getSignatureDict() {
    return signatureDict;
  }

  public void addAnnotationItem(PDFAnnotationDataItem dataItem) {
      writer.addAnnotation(dataItem);
  }

  /**
   * Values are applied by field name. Fields without a value and field types other than text,
   * checkbox or toggle are left unchanged.
   */
  public void applyFieldValues(FieldValue[] fieldValues, boolean lockFields) throws ParseException, PdfException {

    // first apply the given values to existing form fields ...
    if (ArrayUtils.isNotEmpty(fieldValues)) {
      // With duplicate names the first value in the array wins.
      Map<String, FieldValue> fvMap = Arrays.stream(fieldValues)
          .collect(Collectors.toMap(FieldValue::getName, Function.identity(), (v1, v2) -> v1));

      for (FormField formf : document.getFormFields()) {
        FieldValue fieldValue = fvMap.get(formf.getName());
        if (fieldValue == null) {
          continue;
        }

        Object value = fieldValue.getValue();

        if (formf instanceof TextFormField) {
          // A null value clears the text to an empty string.
          String textValue = Objects.toString(value, "");
          ((TextFormField) formf).setValue(writer, textValue);
        } else if (formf instanceof CheckboxFormField) {
          // Only a case-insensitive "true" checks the box; null and any other text uncheck it.
          // Checkbox is tested before toggle, so a field matching both gets setChecked.
          boolean checkValue = Boolean.parseBoolean(Objects.toString(value, "false"));
          ((CheckboxFormField) formf).setChecked(writer, checkValue);
        } else if (formf instanceof ToggleFormField) {
          boolean toggleValue = Boolean.parseBoolean(Objects.toString(value, "false"));
          ((ToggleFormField) formf).setSelected(writer, toggleValue);
        }
      }
    }

    // optionally lock the fields from modification ...
    if (lockFields) {
      // Locks every form field in the document, including fields that got no value and cases where
      // fieldValues is empty.
      for (FormField formf : document.getFormFields()) {
        formf.setReadOnly(writer, true);
      }
    }

  }

  /**
   * Built on the first call only. The inc flag matters only on that call and only when an Info
   * dictionary already exists; later calls return the cached copy unchanged.
   */
  private final PdfDictionary getInfoDict(boolean inc) throws ParseException {
    if (infoDict == null) {
      // The file's own trailer holds /Info; writer.getTrailer() is the catalog.
      infoDict = (PdfDictionary) document.trailer.getResolved("Info");
      if (infoDict == null) {
        infoDict = new PdfDictionary(document);
        writer.addObject(infoDict, true);
        // A new Info has to be linked from the new trailer or readers would not find it.
        writer.getNewTrailer().put("Info", infoDict.getReference());
      } else {
        // The copy is edited so the parsed original stays untouched.
        infoDict = infoDict.copy();
        if (inc) {
          writer.markUpdated(infoDict);
        }
      }
    }
    return infoDict;
  }

  /**
   * Built once. An existing AcroForm dictionary has its SigFlags replaced with 3, which drops any
   * other bits it had.
   */
  private final PdfDictionary getAcroForm() throws ParseException {
    if (acroForm == null) {
      PdfDictionary trailerDict = writer.getTrailer();
      int objnum = -1;
      PdfResourceRef acref = trailerDict.getResolved("AcroForm");
      if (acref != null) {
        if (acref instanceof PdfDictionary) {
          acroForm = (PdfDictionary) acref;
        } else {
          // A reference to the trailer's own number gives no separate object to reuse.
          if (acref.getObjectNumber() != trailerDict.getObjectNumber()) {
            objnum = acref.getObjectNumber();
          }
        }
      }

      if (acroForm == null) {
        acroForm = new PdfDictionary(document);
        acroForm.put("SigFlags",
            new PdfInteger(SigFlags.SIGNATURES_EXIST | SigFlags.APPEND_ONLY));

        PdfArray fields = new PdfArray();
        acroForm.put("Fields", fields);

        if (objnum > -1) {
          // The new dictionary keeps the object number of the old AcroForm, so existing references
          // to it now reach this one.
          acroForm.setObjectNumber(objnum, 0);
          // update with the existing number
          writer.addObject(acroForm, false);
        } else {
          writer.addObject(acroForm, true);
        }

        trailerDict.put("AcroForm", acroForm);
      } else {
        acroForm.put(
            "SigFlags", new PdfInteger(
                SigFlags.SIGNATURES_EXIST | SigFlags.APPEND_ONLY));
        writer.markUpdated(acroForm);
      }
    }
    return acroForm;
  }

  /**
   * Fields may be absent, indirect or inline. An indirect array is copied and marked updated under
   * its own number; an inline array is returned as is, so changes land in the AcroForm. Any other
   * type raises ParseException with offset -1.
   */
  private final PdfArray getFieldsArray() throws ParseException {
    PdfDictionary acroDict = getAcroForm();

    PdfResourceRef fldref = acroDict.get("Fields");

    if (fldref == null) {
      PdfArray farray = new PdfArray();
      acroDict.put("Fields", farray);
      writer.markUpdated(acroDict);

      return farray;
    }

    if (fldref instanceof PdfReference) {
      PdfArray farray = (PdfArray) document.getObject(fldref.getObjectNumber()).copy();
      writer.markUpdated(farray);
      return farray;
    } else if (fldref instanceof PdfArray) {
      return (PdfArray) fldref;
    } else {
      throw new ParseException(
          "The Fields object in AcroForm is " +
              " ot of type array. (" + fldref.getClass() + ")", -1);
    }
  }

  /**
   * Returns null when no field name is given, the field is virtual, or no field of that name
   * exists.
   */
  private final PdfDictionary findFormField(PDFAnnotationDataItem dataItem)
      throws ParseException {

    String fieldAnnotName = dataItem.getPdfSigPositionInFormField();
    if (StringUtils.isEmpty(fieldAnnotName)
        || dataItem.getIsVirtualFormField()) {
      return null;
    } else {
      // do mappings to existing field names
      PdfDictionary fieldDict = fieldsByName.get(fieldAnnotName);
      if (fieldDict == null) {
        fieldDict = document.getFormField(dataItem.getPdfSigPositionInFormField());

        // Misses are cached under a NoFormField marker, so a missing name is looked up in the
        // document only once. The marker is never written.
        if (fieldDict == null) {
          // save a placeholder
          fieldDict = new PdfDictionary(null);
          fieldDict.put("NoFormField", PdfBoolean.TRUE);
        }
        fieldsByName.put(fieldAnnotName, fieldDict);
      }

      if (fieldDict.containsKey("NoFormField")) {
        return null;
      }
      return fieldDict;
    }
  }

  /**
   * Get the page dictionary for the data item.
   */
  private final PdfDictionary getPageDictionary(PDFAnnotationDataItem dataItem)
      throws ParseException {
    Integer pgnum = document.getAnnotationPageInfo(dataItem).getPageIndex();
    PdfDictionary pgDict = pagesByIndex.get(pgnum);

    if (pgDict == null) {
      return getOrCreatePage(dataItem);
    }
    return pgDict;
  }

  /*
   * Indicates if an empty page must be added for the data item.
   */
  private static boolean needsBlankPage(PDFAnnotationDataItem dataItem) {
    // Example: position 13 with the annotation displayed and no field or outline name gives true;
    // the same position with a field name gives false.
    final int sigPos = dataItem.getPdfSigPosition();

    // only positions 13 to 18 will place the sig annot on the blank page.
    // and only if it is not interpreted as form field name (statically or dynamically)
    // and not interpreted as outline item
    if (dataItem.getPdfDisplayAnnotation()
        && StringUtils.isEmpty(dataItem.getPdfSigPositionInFormField())
        && StringUtils.isEmpty(dataItem.getPdfSigPositionInOutlineName())) {

      // Bounds are inclusive.
      if (sigPos >= 13 && sigPos <= 18) {
        return true;
      }
    }
    return false;
  }

  /**
   * This sets the date modified info key. A new Info object is created if
   * 'Info' does not exist yet.
   */
  public void setModDate(Date d, boolean addInd) throws ParseException {
    // addInd only has an effect if this is the first access to Info.
    PdfDictionary infoDict = getInfoDict(addInd);
    String dts = DateFormatter.format(d);
    infoDict.put("ModDate", new PdfString(dts));
  }

  /*
   * Adds user-defined metadata to the PDF document.
   */
  public void addSignatureInfo(PDFAnnotationDataItem dataItem, boolean addInd) throws ParseException {
    if (dataItem == null) {
      return;
    }

    String[] siginfokeys = dataItem.getSignatureInfoKeys();
    String[] siginfos = dataItem.getSignatureInfoValues();
    // Null arrays count as length 0.
    final int kls = null != siginfokeys ? siginfokeys.length : 0;
    final int vls = null != siginfos ? siginfos.length : 0;

    // Checked before Info is touched, so a mismatch changes nothing and raises ParseException with
    // offset 0.
    if (kls != vls) {
      throw new ParseException("PDF Sig annot item has " +
          kls + " sig info keys but " + vls + " sig infos values.", 0);
    }

    // With no keys, Info is neither created nor marked.
    if (kls < 1) {
      return;
    }

    PdfDictionary infoDict = getInfoDict(addInd);
    for (int cn = 0; cn < kls; cn++) {
      PdfString si = new PdfString(siginfos[cn]);
      infoDict.put(siginfokeys[cn], si);
    }
  }

  /**
   * This sets the modified by string key in the existing Info dictionary or a
   * new Info object if 'Info' does not exist yet.
   */
  public void setModifiedBy(String creator, boolean addInd) throws ParseException {
    PdfDictionary infoDict = getInfoDict(addInd);

    // check if we are dealing with a special producer.
    PdfResourceRef prdRef = infoDict.get("Producer");
    // Example: Producer "P" with creator "C" becomes "P; modified using C". Otherwise ModifiedBy
    // is set and replaces any earlier value.
    if (prdRef instanceof ProducerString) {
      final String createdByW = "modified using " + creator;
      ProducerString pstr = (ProducerString) prdRef;
      if (!pstr.contains(createdByW)) {
        // append the modification note only once
        PdfString np = new PdfString(pstr.getValue() + "; " + createdByW);
        infoDict.put("Producer", np);
      }
    } else {
      infoDict.put("ModifiedBy", new PdfString(creator));
    }

  }

  /*
   * Creates a new page dictionary. If required a blank page is added.
   */
  public PdfDictionary getOrCreatePage(PDFAnnotationDataItem dataItem) throws ParseException {
    // Cached per page index; the page dictionary is a copy that is marked updated before it is
    // returned.
    final AnnotationPageInfo anfo = document.getAnnotationPageInfo(dataItem);
    final Integer pn = anfo.getPageIndex();

    final PdfDictionary pgd = pagesByIndex.get(pn);

    if (pgd != null) {
      return pgd;
    }

    final boolean insertBlank = needsBlankPage(dataItem);
    PdfPage pg = anfo.getPage();
    PdfDictionary pgDict = pg.getPageDictionary().copy();

    if (insertBlank) {
      Logger.info("Add new blank page to set signature annotation.");

      PdfResourceRef parentRef = pgDict.get("Parent");

      PdfDocument bldoc;
      try {
        // The blank page uses the same page format as the target page. An IOException is logged
        // and turned into a ParseException with offset -1.
        bldoc = PdfDocument.createBlankDocument(pg.getPageFormat());
      } catch (IOException e) {
        Logger.logException(e);
        throw new ParseException("Cannot create blank page for signature insertion: " + e.getMessage(), -1);
      }
      PdfPage blpage = bldoc.getPage(0);

      PdfDictionary newPageDict = blpage.getPageDictionary().copy();
      PdfDictionary resourcesDict = blpage.getResources();
      PdfDictionary newContentsDict = blpage.getContents();

      // The new objects are registered before their references are taken below.
      writer.addObject(newPageDict, true);
      writer.addObject(resourcesDict, true);
      writer.addObject(newContentsDict, true);

      // the actual page we create annotation on
      newPageDict.put("Parent", parentRef);
      newPageDict.put(
          "Contents",
          newContentsDict.getReference());
      newPageDict.put(
          "Resources",
          resourcesDict.getReference());

      // add to kids
      PdfDictionary parentDict = (PdfDictionary) pgDict.getResolved("Parent").copy();
      writer.markUpdated(parentDict);

      if (parentDict.get("Kids") instanceof PdfReference) {
        PdfArray kids = (PdfArray) parentDict.getResolved("Kids").copy();
        kids.add(newPageDict.getReference());
        writer.markUpdated(kids);
        parentDict.put("Count", new PdfInteger(kids.size()));
      } else {
        PdfArray kids = (PdfArray) parentDict.get("Kids");
        kids.add(newPageDict.getReference());
        parentDict.put("Kids", kids);
        parentDict.put("Count", new PdfInteger(kids.size()));
      }

      // we only add blanks to direct parents of page.
      // update PageRoot tree - simple but rather expensive ...
      PdfDictionary directParent = (PdfDictionary) pgDict.getResolved("Parent");
      PdfDictionary rootParent = directParent;

      // Walks up while each node has Type Pages, stopping at a node with no Parent.
      while (rootParent.get("Parent") != null) {
        PdfResourceRef tp = rootParent.get("Type");
        if (!"Pages".equals(tp.toString())) {
          break;
        }
        // Pages nodes between the direct parent and the root count the new page as well.
        if (rootParent != directParent) {
          PdfInteger ikc = (PdfInteger) (rootParent.get("Count"));
          rootParent.put("Count", new PdfInteger(ikc.intValue() + 1));
          writer.markUpdated(rootParent);
        }
        rootParent = (PdfDictionary) rootParent.getResolved("Parent");
      }

      // update count
      if (parentDict.getObjectNumber() != rootParent.getObjectNumber()) {
        PdfInteger ikc = (PdfInteger) (rootParent.get("Count"));
        rootParent.put("Count", new PdfInteger(ikc.intValue() + 1));
        writer.markUpdated(rootParent);
      }

      // From here the annotation goes on the blank page at the next index. The cache below still
      // uses the index read before this increment.
      anfo.setPage(blpage);
      anfo.setPageIndex(anfo.getPageIndex() + 1);

      pgDict = newPageDict;
      pg = blpage;
    }
    pagesByIndex.put(pn, pgDict);
    pageByIndex.put(pn, pg);

    writer.markUpdated(pgDict);
    return pgDict;
  }

  /*
   * Sets an annotation for signature on a specific page in the document.
   *
   * If the form field exists the annotation should not be added
   * - instead we just need the /AP for the values ...
   */
  public void addAnnotationToPage(PDFAnnotationDataItem dataItem) throws ParseException {
    PdfDictionary fieldDict = findFormField(dataItem);
    boolean updateExisting = null != fieldDict;

    final boolean insertBlank = SignatureFieldWriter.needsBlankPage(dataItem);
    PdfDictionary pageDict = getPageDictionary(dataItem);
    PdfResourceRef annotsRef = pageDict.get("Annots");

    if (annotsRef instanceof PdfReference) {
      // Objects of an inserted blank page were registered with the writer, so indirect entries are
      // resolved there; otherwise from the parsed document.
      if (insertBlank) {
        annotsRef = writer.getObject(annotsRef.getObjectNumber());
      } else {
        annotsRef = document.getObject(annotsRef.getObjectNumber());
      }
    }

    // A missing or non-array Annots entry starts an empty array.
    PdfArray annotsArray = annotsRef instanceof PdfArray ? ((PdfArray) annotsRef).copy() : new PdfArray();

    // An existing form field already carries its annotation, so Annots and Resources are left
    // alone.
    if (!updateExisting) {
      pageDict.put("Annots", annotsArray);

      // Make sure the page has its own Resources dictionary

      PdfResourceRef pgResRef = pageDict.get("Resources");

      // A page without Resources falls back to the Resources of a parent Pages node; the copy is
      // then put on the page itself.
      if (pgResRef == null) {
        PdfObject pageRootObj = pageDict.getResolved("Parent");
        if (pageRootObj instanceof PdfDictionary) {
          PdfDictionary pageRootDict = (PdfDictionary) pageRootObj;
          PdfResourceRef tyobj = pageRootDict.get("Type");
          if (tyobj instanceof PdfName) {
            PdfName tyname = (PdfName) tyobj;
            if (tyname.getName().equals("Pages")) {
              pgResRef = pageRootDict.get("Resources");
            }
          }
        }
      }

      // Tracks whether Resources came inline or by reference, so the page keeps the same form.
      boolean direct = true;
      if (pgResRef instanceof PdfReference) {
        if (insertBlank) {
          pgResRef = writer.getObject(pgResRef.getObjectNumber());
        } else {
          pgResRef = document.getObject(pgResRef.getObjectNumber());
        }
        direct = false;
      }

      PdfDictionary pgResDict;
      if (pgResRef instanceof PdfDictionary) {
        pgResDict = ((PdfDictionary) pgResRef).copy();
        if (!direct) {
          writer.markUpdated(pgResDict);
        }
      } else {
        pgResDict = new PdfDictionary(document);
        writer.addObject(pgResDict, true);
      }

      if (direct) {
        pageDict.put("Resources", pgResDict);
      } else {
        pageDict.put("Resources", pgResDict.getReference());
      }
    }

  }

  /**
   * Updates the AcroForm dictionary for the signature.
   */
  private final void updateAcroForm(PDFAnnotationDataItem dataItem) throws ParseException {
    // Only full signatures may change the AcroForm; other kinds raise ParseException with offset
    // -2.
    if (dataItem.getIsEndorsement()
        || dataItem.getIsInitials()
        || dataItem.getIsAnnotationOnly()) {
      throw new ParseException(
          "Cannot update AcroForm dictionary with a simple signature annotation or an endorsement annotation.", -2);
    }

    PdfDictionary fieldDict = findFormField(dataItem);
    boolean updateExisting = null != fieldDict;

    PdfDictionary acroDict = getAcroForm();
    if (updateExisting) {
      if (acroDict.containsKey("NeedAppearances")) {
        // only touched if the AcroForm already has this entry
        acroDict.put(
            "NeedAppearances",
            PdfBoolean.FALSE);
      }

      if (acroDict.containsKey("SigFlags")) {
        PdfInteger sgf = (PdfInteger) acroDict.get("SigFlags");

        // set the bits for signature and append only, anything else unchanged.
        acroDict.put("SigFlags", new PdfInteger(
            sgf.intValue()
                | SigFlags.SIGNATURES_EXIST | SigFlags.APPEND_ONLY));
      } else {
        // set the bits for signature and append only
        acroDict.put("SigFlags", new PdfInteger(
            SigFlags.SIGNATURES_EXIST | SigFlags.APPEND_ONLY));
      }

      // addInd false: an existing Info copy is not marked updated from here.
      setModifiedBy("Sample Sign Studio", false);
    } else {

      // if the signature was added to a new location
      // make sure the Fields array exists.
      getFieldsArray();

    }
  }

  /**
   * Adds AcroForm dictionary to pdf file. Needed if a signature was set by
   * name in the pdf file (annotation form field/acroform (1.6))
   */
  final void addPendingFields(PDFAnnotationDataItem dataItem) throws ParseException {
    // The same three-flag guard as updateAcroForm, so its exception is never raised from here.
    if (!dataItem.getIsEndorsement()
        && !dataItem.getIsInitials()
        && !dataItem.getIsAnnotationOnly()) {

      updateAcroForm(dataItem);
    }

    PdfArray fieldArray = getFieldsArray();

    if (fieldArray != null) {
      // add the pending field references that are not listed yet

      for (int cn = 0; cn < this.pendingFields.size(); cn++) {
        PdfObject po = pendingFields.get(cn);
        if (!fieldArray.contains(po)) {
          fieldArray.add(po);
        }
      }
    }
  }

  /**
   * Marks a field (widget) as containing a signature.
   */
  final void markFormFieldAsSignature(PDFAnnotationDataItem dataItem)
      throws ParseException {

    // The Lock dictionary is applied and its Reference entry is written before V points at the
    // signature.
    if (dataItem.getIsEndorsement()
        || dataItem.getIsInitials()
        || dataItem.getIsAnnotationOnly()) {
      throw new ParseException(
          "Cannot update form field dictionary for V entry with a simple signature annotation or an endorsement annotation.", -2);
    }

    PdfDictionary fieldDict = findFormField(dataItem);
    boolean fieldExists = PdfDocument.isSignatureField(fieldDict);

    if (fieldExists) {
      writer.markUpdated(fieldDict);

      if (fieldDict.containsKey("Lock")) {
        final PdfDictionary lockDict = fieldDict.getAs("Lock", PdfDictionary.class);
        
        if (lockDict != null) {
          applyFieldLock(lockDict);          
          final PdfArray referenceV = createFieldLockReferences(lockDict);          
          signatureDict.put("Reference", referenceV);
        }
      }

      fieldDict.put(
          "V",
          signatureDict.getReference());

      // set bit 1 of the field flags to prevent modification
      if (fieldDict.containsKey("Ff")) {
        // Bit 1 is ReadOnly; other field flags stay as they were.
        PdfInteger ffi = (PdfInteger) fieldDict.get("Ff");
        fieldDict.put("Ff",
            new PdfInteger(ffi.intValue() | 1));
      } else {
        fieldDict.put("Ff", new PdfInteger(1));
      }

      // set the lock flag of the annotation
      if (fieldDict.containsKey("F")) {
        PdfInteger ffi = (PdfInteger) fieldDict.get("F");
        fieldDict.put("F", new PdfInteger(ffi.intValue() | FieldFlags.LOCK.getValue()));
      } else {
        // Without an F entry the widget gets Print and Lock.
        fieldDict.put("F", new PdfInteger(FieldFlags.PRINT.getValue() | FieldFlags.LOCK.getValue()));
      }

      Logger.info("Found PDF form field '" +
          dataItem.getPdfSigPositionInFormField()
          + "' with type /Sig. Will use this field as signature annotation");
    }

  }

  /**
   * Builds a one-entry Reference array: a SigRef with FieldMDP whose Data points at the catalog
   * and whose TransformParams is an indirect object carrying the lock Action and, when present,
   * Fields.
   */
  private final PdfArray createFieldLockReferences(final PdfDictionary lockDict) throws ParseException {
    PdfArray referenceV = new PdfArray();

    PdfDictionary sigDict = new PdfDictionary(document);
    referenceV.add(sigDict);

    // mark as sigref and use FieldMDP, normal signature would be /DocMDP
    sigDict.put("Type",
        new PdfName("SigRef", false));
    sigDict.put("TransformMethod",
        new PdfName("FieldMDP", false));
    sigDict.put("Data",
        document.getCatalog().getReference());

    PdfDictionary tdict = new PdfDictionary(document);
    PdfReference tref = writer.markUpdated(tdict).getReference();
    tdict.put("Type",
        new PdfName("TransformParams", false));
    // for signature standard 1.2
    tdict.put("V",
        new PdfName("1.2", false));
    // map action
    tdict.put("Action", lockDict.get("Action"));
    // put in the fields array if the lock dictionary has one.
    if (lockDict.containsKey("Fields")) {
      tdict.put("Fields", lockDict.get("Fields"));
    }

    sigDict.put("TransformParams", tref);
    return referenceV;
  }

  /**
   * Sets the time of signing in the signature dictionary.
   */
  public void setSigningDate(Date sigDate) {
    // A null date leaves M unset.
    if (sigDate != null) {
      /*
       * PDF 32000-1:2008
       * 12.8.
       *
       * M (PDF 1.1) The time of signing. Depending on the signature handler, this
       * may be a normal unverified computer time or a time generated in a verifiable
       * way from a secure time server. This value should be used only when the time
       * of signing is not available in the signature.
       */
      signatureDict.put("M", PdfDate.fromDate(sigDate));
    }
  }

  /**
   * This method takes the structured data of a PDF signature annotation dataItem
   * and fills the PDF signature dictionary.
   */
  public void setSignatureMetadata(PDFAnnotationDataItem dataItem) {
    if (dataItem == null) {
      return;
    }
    // Contact info is written to both ContactInfo and Name.
    String altSignerName = dataItem.getPdfSigContactInfo();

    String reason = dataItem.getPdfSigDescription();
    String location = dataItem.getPdfSigLocation();

    String reasonDescription = dataItem.getPdfSigReason();

    if (null != reasonDescription && null != document.getFileName()) {
      // %FILENAME% is replaced only when the document has a file name.
      reasonDescription = StringUtils.replace(reasonDescription, "%FILENAME%", document.getFileName());
    }

    if (!StringUtils.isEmpty(reason)) {
      // Characters outside ISO-8859-1 become '?' in the stored bytes. Null or empty values leave
      // the entry unset.
      PdfString ss = new PdfString(reason.getBytes(StandardCharsets.ISO_8859_1));
      signatureDict.put("Description", ss);
    }

    if (!StringUtils.isEmpty(altSignerName)) {
      PdfString sns = new PdfString(altSignerName.getBytes(StandardCharsets.ISO_8859_1));
      signatureDict.put("ContactInfo", sns);
      signatureDict.put("Name", sns);
    }
    if (!StringUtils.isEmpty(reasonDescription)) {
      PdfString ss = new PdfString(reasonDescription.getBytes(StandardCharsets.ISO_8859_1));
      signatureDict.put("Reason", ss);
    }

    if (!StringUtils.isEmpty(location)) {
      PdfString ss = new PdfString(location.getBytes(StandardCharsets.ISO_8859_1));
      signatureDict.put("Location", ss);
    }
  }

  public void addSignatureAnnotation(
      PDFAnnotationDataItem dataItem,
      Date modDate,
      int pgnum,
      boolean visualOnly) throws ParseException {

    PdfDictionary fieldDict = findFormField(dataItem);

    PdfDictionary pgdict = getPageDictionary(dataItem);
    PdfArray annotsArray = writer.getEntryForUpdate(pgdict, "Annots", PdfArray.class);

    // For visual-only annotations the field references are collected in pendingFields for a later
    // addPendingFields; otherwise they go into a throwaway array.
    PdfArray usearray = visualOnly ? pendingFields : new PdfArray();

    document.writeSignatureAnnotation(
        writer, pgdict, annotsArray, usearray,
        signatureDict.getObjectNumber(), pgnum,
        fieldDict, dataItem, modDate);
  }
}
