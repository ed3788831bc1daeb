package welroren.secsignersigg;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import welroren.bo.BoErrorType;

/**
 * Base of the business objects. A business object names its attributes (the columns of its table)
 * in defAttributes; its table is named after the class (setTableName changes it) and its key column
 * is {@code <Table>Id} unless getKeyNames says otherwise.
 * <p>
 * An attribute is held by the object's own field of the same name (case is ignored), by the field
 * its name ends in ("userIdId" is held by userId, "ArchPortfolioId" by portfolioId), by the id
 * (the key column {@code <Table>Id}), by dateCreated, or else in a map of attribute values.
 * <p>
 * As an example for a query (ResponseReader) each attribute that is set is a condition; the
 * in-filters, sub-select patterns, order, ignored and null columns below add to it.
 */
public abstract class LoginSettingEntity implements Serializable, BaseEntity {

   private static final long serialVersionUID = 1L;

   private static final Map<String, Field> FIELDS = new java.util.concurrent.ConcurrentHashMap<>();
   private static final Field NO_FIELD;
   static {
      try {
         NO_FIELD = LoginSettingEntity.class.getDeclaredField("serialVersionUID");
      } catch (NoSuchFieldException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   private Long id;
   private Date dateCreated;
   /** Values of the attributes that no field holds, by attribute name in lower case. */
   private final Map<String, Object> values = new LinkedHashMap<>();

   private transient String tableName;
   private transient String orderBy;
   private transient LoginSettingEntity additionalPattern;
   private transient Map<String, Collection<?>> inFilters;
   private transient Map<String, LoginSettingEntity> qbePatterns;
   private transient Set<String> ignoredColumns;
   private transient Set<String> nullFields;
   private transient List<Object[]> dateFilters;
   private transient List<Object[]> patternConditions;
   private transient Map<String, Integer> functionPatterns;
   private transient List<LoginSettingEntity> andPatterns;
   private transient long maxResults;
   private transient long startIndex;

   /** The attribute names, which are the columns of the table besides the key. */
   public abstract String[] defAttributes();

   /** Checks the attributes before an insert; the base checks that each given key is set. */
   public void validate() throws ValidationException {
      for (String key : getKeyColumns()) {
         if (!key.equalsIgnoreCase(getDefaultKeyName())) {
            checkNotNull(key, getAttribute(key));
         }
      }
   }

   protected void checkNotNull(String attribute, Object value) throws ValidationException {
      if (value == null) {
         throw new ValidationException(this, attribute, BoErrorType.MISSING);
      }
   }

   protected void checkRequiredLength(String attribute, String value, int maxLength) throws ValidationException {
      if (value == null || value.isEmpty()) {
         throw new ValidationException(this, attribute, BoErrorType.MISSING);
      }
      checkLength(attribute, value, maxLength);
   }

   protected void checkLength(String attribute, String value, int maxLength) throws ValidationException {
      if (value != null && value.length() > maxLength) {
         throw new ValidationException(this, attribute, BoErrorType.TOO_LONG);
      }
   }

   /** Whether inserts, updates and deletes of this object are written to the log. */
   public boolean isAuditable() {
      return false;
   }

   /** Whether a delete only sets the attribute "deleted" (where the object has one). */
   public boolean isSoftDeletable() {
      return true;
   }

   /** The key columns, comma separated. */
   public String getKeyNames() {
      return getDefaultKeyName();
   }

   public List<String> getKeyColumns() {
      List<String> keys = new ArrayList<>();
      for (String key : getKeyNames().split(",")) {
         keys.add(key.trim());
      }
      return keys;
   }

   String getDefaultKeyName() {
      return getTableName() + "Id";
   }

   public String getTableName() {
      return tableName != null ? tableName : getClass().getSimpleName();
   }

   public void setTableName(String tableName) {
      this.tableName = tableName;
   }

   public Long getId() {
      return id;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public Long getEntityId() {
      return getId();
   }

   public Date getDateCreated() {
      return dateCreated;
   }

   public void setDateCreated(Date dateCreated) {
      this.dateCreated = dateCreated;
   }

   public String getName() {
      return (String) getValue("name");
   }

   public void setName(String name) {
      setValue("name", name);
   }

   public String getDescription() {
      return (String) getValue("description");
   }

   public void setDescription(String description) {
      setValue("description", description);
   }

   /** The table name and id, and the name where the object has one, e.g. "SecSignID 12 (carol)". */
   @Override
   public String toString() {
      String name = getName();
      return getTableName() + " " + getId() + (name == null ? "" : " (" + name + ")");
   }

   /** The id and the attributes, keyed by the lower-case attribute name. */
   public Map<String, Object> toDataMap() {
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("id", getId());
      for (String attribute : defAttributes()) {
         map.put(attribute.toLowerCase(Locale.ROOT), getAttribute(attribute));
      }
      return map;
   }

   /** The value of an attribute that no field holds. */
   public Object getValue(String attribute) {
      return values.get(attribute.toLowerCase(Locale.ROOT));
   }

   public void setValue(String attribute, Object value) {
      values.put(attribute.toLowerCase(Locale.ROOT), value);
   }

   /** The table's columns: the key columns that are no attributes, then the attributes. */
   public List<String> getColumns() {
      List<String> columns = new ArrayList<>();
      for (String key : getKeyColumns()) {
         if (Arrays.stream(defAttributes()).noneMatch(key::equalsIgnoreCase)) {
            columns.add(key);
         }
      }
      columns.addAll(List.of(defAttributes()));
      return columns;
   }

   /** The attribute or key column of this name in its declared spelling, or null. */
   public String findAttribute(String name) {
      for (String attribute : defAttributes()) {
         if (attribute.equalsIgnoreCase(name)) {
            return attribute;
         }
      }
      for (String key : getKeyColumns()) {
         if (key.equalsIgnoreCase(name)) {
            return key;
         }
      }
      return null;
   }

   public Object getAttribute(String attribute) {
      Field field = fieldOf(attribute);
      if (field == null) {
         return getValue(attribute);
      }
      try {
         return field.get(this);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   /** Sets an attribute (or a field of that name), converting the value to the field's type. */
   public void setAttribute(String attribute, Object value) {
      Field field = fieldOf(attribute);
      if (field == null) {
         setValue(attribute, value);
         return;
      }
      try {
         field.set(this, ResponseReader.convert(value, field.getType()));
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   /** Whether a field of the object holds the attribute. */
   boolean holds(String attribute) {
      return fieldOf(attribute) != null;
   }

   /** The field that holds an attribute, or null if the attribute map holds it. */
   private Field fieldOf(String attribute) {
      String cacheKey = getClass().getName() + '#' + getTableName() + '#' + attribute.toLowerCase(Locale.ROOT);
      Field field = FIELDS.computeIfAbsent(cacheKey, k -> searchField(attribute));
      return field == NO_FIELD ? null : field;
   }

   private Field searchField(String attribute) {
      String name = attribute.toLowerCase(Locale.ROOT);
      String shortName = name.endsWith("idid") ? name.substring(0, name.length() - 2) : name;
      Field exact = null;
      Field suffix = null;
      for (Class<?> c = getClass(); c != LoginSettingEntity.class; c = c.getSuperclass()) {
         for (Field f : c.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
               continue;
            }
            String fieldName = f.getName().toLowerCase(Locale.ROOT);
            if (exact == null && (fieldName.equals(name) || fieldName.equals(shortName))) {
               exact = f;
            } else if (name.endsWith(fieldName) && (suffix == null || fieldName.length() > suffix.getName().length())) {
               suffix = f;
            }
         }
      }
      Field found = exact;
      try {
         if (found == null && (name.equals("id") || name.equalsIgnoreCase(getDefaultKeyName()))) {
            found = LoginSettingEntity.class.getDeclaredField("id");
         } else if (found == null && name.equals("datecreated")) {
            found = LoginSettingEntity.class.getDeclaredField("dateCreated");
         } else if (found == null) {
            found = suffix;
         }
      } catch (NoSuchFieldException e) {
         throw new IllegalStateException(e);
      }
      if (found == null) {
         return NO_FIELD;
      }
      found.setAccessible(true);
      return found;
   }

   /** Adds the condition "column IN (values)"; values are bound as they are (type: a java.sql.Types code). */
   public void addInFilter(String column, int type, Collection<?> values) throws DaoException {
      checkColumn(column);
      if (values == null) {
         throw new DaoException("No values for the filter on " + column + " of " + getTableName());
      }
      if (inFilters == null) {
         inFilters = new LinkedHashMap<>();
      }
      inFilters.put(column, new ArrayList<>(values));
   }

   public void addCondition(String column, int type, Collection<?> values) throws DaoException {
      addInFilter(column, type, values);
   }

   /**
    * Adds the condition "column IN (SELECT ... FROM pattern's table WHERE pattern's conditions)".
    * The sub-select returns the key of the pattern's table, or the columns that the pattern's
    * additional pattern sets.
    */
   public void setQbePattern(String column, int type, LoginSettingEntity pattern) throws DaoException {
      checkColumn(column);
      if (pattern == null) {
         throw new DaoException("No pattern for the filter on " + column + " of " + getTableName());
      }
      if (qbePatterns == null) {
         qbePatterns = new LinkedHashMap<>();
      }
      qbePatterns.put(column, pattern);
   }

   private void checkColumn(String column) throws DaoException {
      if (column == null || findAttribute(column) == null) {
         throw new DaoException("Column " + column + " is not a column of " + getTableName());
      }
   }

   /**
    * Adds a condition on a date column: operator 7 "column &gt;= date", 9 "column &lt;= date", 10
    * "column BETWEEN date AND date2".
    */
   public void addDateFilter(String column, int operator, Date... dates) {
      String sql = operator == 7 ? " >= ?" : operator == 9 ? " <= ?" : operator == 10 ? " BETWEEN ? AND ?" : null;
      if (sql == null || dates.length != (operator == 10 ? 2 : 1) || findAttribute(column) == null) {
         throw new IllegalArgumentException("Invalid date filter " + operator + " on " + column + " of " + getTableName());
      }
      if (dateFilters == null) {
         dateFilters = new ArrayList<>();
      }
      dateFilters.add(new Object[] { findAttribute(column), sql, dates });
   }

   /**
    * Adds a condition on a column: operator 5 "column LIKE value", 14 "column NOT LIKE value", 12
    * "column IN (sub-select)" with a pattern object as the value (see setQbePattern).
    */
   public void addPatternCondition(String column, int operator, Object value) throws DaoException {
      checkColumn(column);
      if (operator == 12 && value instanceof LoginSettingEntity) {
         setQbePattern(column, operator, (LoginSettingEntity) value);
         return;
      } else if ((operator != 5 && operator != 14) || value == null) {
         throw new DaoException("Invalid condition " + operator + " on " + column + " of " + getTableName());
      }
      if (patternConditions == null) {
         patternConditions = new ArrayList<>();
      }
      patternConditions.add(new Object[] { findAttribute(column), operator == 5 ? " LIKE ?" : " NOT LIKE ?", value });
   }

   /** Compares the column through an SQL function in the conditions: 23 LOWER. */
   public void addWhereFunctionPattern(String column, int function) throws DaoException {
      checkColumn(column);
      if (function != 23) {
         throw new DaoException("Unknown function " + function + " on " + column + " of " + getTableName());
      }
      if (functionPatterns == null) {
         functionPatterns = new LinkedHashMap<>();
      }
      functionPatterns.put(findAttribute(column).toLowerCase(Locale.ROOT), function);
   }

   /** The column as the conditions compare it (quoted as given). */
   public String conditionColumn(String quotedColumn, String column) {
      Integer function = functionPatterns == null ? null : functionPatterns.get(column.toLowerCase(Locale.ROOT));
      return function != null ? "LOWER(" + quotedColumn + ")" : quotedColumn;
   }

   /** The conditions added with addPatternCondition: column, SQL operator with ?, value. */
   public List<Object[]> getPatternConditions() {
      return patternConditions == null ? List.of() : patternConditions;
   }

   /** Adds the conditions of another example of the same table. */
   public void addAndPattern(LoginSettingEntity pattern) {
      if (andPatterns == null) {
         andPatterns = new ArrayList<>();
      }
      andPatterns.add(pattern);
   }

   public List<LoginSettingEntity> getAndPatterns() {
      return andPatterns == null ? List.of() : andPatterns;
   }

   /** The date filters: column, SQL operator with ? parameters, dates. */
   public List<Object[]> getDateFilters() {
      return dateFilters == null ? List.of() : dateFilters;
   }

   /**
    * Joins the rows of another table: this object's columns must equal the key of the rows of
    * the other table that match the example (joinColumns names that key).
    */
   public void addJoin(LoginSettingEntity example, String[] columns, String[] joinColumns) {
      try {
         if (columns.length != 1 || !example.getKeyColumns().stream().anyMatch(joinColumns[0]::equalsIgnoreCase)) {
            throw new DaoException("Only a join on the key of " + example.getTableName() + " is supported");
         }
         setQbePattern(columns[0], 0, example);
      } catch (DaoException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }

   /** The most rows a select returns (0: all). */
   public void setMaxResults(long maxResults) {
      this.maxResults = maxResults;
   }

   public long getMaxResults() {
      return maxResults;
   }

   /** The number of matching rows a select skips. */
   public void setStartIndex(long startIndex) {
      this.startIndex = startIndex;
   }

   public long getStartIndex() {
      return startIndex;
   }

   /** The object whose set attributes are the columns a sub-select on this pattern returns. */
   public void setAdditionalPattern(LoginSettingEntity additionalPattern) {
      this.additionalPattern = additionalPattern;
   }

   public LoginSettingEntity getAdditionalPattern() {
      return additionalPattern;
   }

   /** The ORDER BY clause of a select; the table has the alias A. */
   public void setOrderBy(String orderBy) {
      this.orderBy = orderBy;
   }

   public String getOrderBy() {
      return orderBy;
   }

   /** A column that inserts and updates leave out. */
   public void addIgnoredColumn(String column) {
      if (ignoredColumns == null) {
         ignoredColumns = new LinkedHashSet<>();
      }
      ignoredColumns.add(column.toLowerCase(Locale.ROOT));
   }

   public boolean isIgnoredColumn(String column) {
      return ignoredColumns != null && ignoredColumns.contains(column.toLowerCase(Locale.ROOT));
   }

   /** Columns that an update sets to NULL (an update otherwise leaves out unset attributes). */
   public void addNullFields(String... columns) {
      if (nullFields == null) {
         nullFields = new LinkedHashSet<>();
      }
      for (String column : columns) {
         nullFields.add(column.toLowerCase(Locale.ROOT));
      }
   }

   public boolean isNullField(String column) {
      return nullFields != null && nullFields.contains(column.toLowerCase(Locale.ROOT));
   }

   public Map<String, Collection<?>> getInFilters() {
      return inFilters != null ? inFilters : Map.of();
   }

   public Map<String, LoginSettingEntity> getQbePatterns() {
      return qbePatterns != null ? qbePatterns : Map.of();
   }
}
