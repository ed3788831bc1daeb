/*
 * An EntityRepository over an in-memory list. Every lookup, update and delete first selects items
 * through matches(), which requires each non-null attribute of the example to equal the item's and
 * each in-filter to contain the item's value, compared as text. Examples with sub-select patterns
 * are refused. Updates change the listed objects in place.
 */
package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A repository over a list of objects held in memory (e.g. entries inherited from another
 * organisation). Examples match as in ResponseReader: set attributes and in-filters.
 */
public class ListEntityRepository<T extends LoginSettingEntity> implements EntityRepository<T> {

   /**
    * Keeps insertion order, so findFirst returns the earliest matching item.
    */
   private final List<T> items = new ArrayList<>();

   public void setItems(List<T> items) {
      // The given list is copied into this one; later changes to that list do not reach the
      // repository, though the items themselves are shared.
      this.items.clear();
      this.items.addAll(items);
   }

   @Override
   public T findFirst(T example) throws RepositoryException {
      List<T> found = findAll(example);
      return found.isEmpty() ? null : found.get(0);
   }

   @Override
   public List<T> findAll(T example) throws RepositoryException {
      List<T> found = new ArrayList<>();
      for (T item : items) {
         if (matches(example, item)) {
            found.add(item);
         }
      }
      return found;
   }

   @Override
   public T findById(Long id) {
      // A null id matches nothing and gives null.
      return items.stream().filter(item -> id != null && id.equals(item.getId())).findFirst().orElse(null);
   }

   @Override
   public void insertAll(List<T> entities) {
      // Adds without a duplicate check, unlike save.
      items.addAll(entities);
   }

   @Override
   public long update(T condition, T values) throws RepositoryException {
      List<T> found = findAll(condition);
      for (T item : found) {
         for (String column : values.getColumns()) {
            Object value = values.getAttribute(column);
            // A column is written only if it is not ignored and has a value or is marked as null,
            // so unset columns keep the item's value; the count returned is that of the matched
            // items.
            if (!values.isIgnoredColumn(column) && (value != null || values.isNullField(column))) {
               item.setAttribute(column, value);
            }
         }
      }
      return found.size();
   }

   @Override
   public long deleteByFilter(T filter) throws RepositoryException {
      List<T> found = findAll(filter);
      // removeAll uses equals, so every element equal to a matched item is removed.
      items.removeAll(found);
      return found.size();
   }

   @Override
   public void save(T entity) {
      // contains uses equals, so saving an equal entity again adds nothing.
      if (!items.contains(entity)) {
         items.add(entity);
      }
   }

   @Override
   public void save(List<T> entities) {
      entities.forEach(this::save);
   }

   private static boolean matches(LoginSettingEntity example, LoginSettingEntity item) throws RepositoryException {
      if (!example.getQbePatterns().isEmpty()) {
         throw new RepositoryException("Sub-select patterns are not supported on a list");
      }
      for (String column : example.getColumns()) {
         Object value = example.getAttribute(column);
         // A null example value means no condition, so an empty example matches all items;
         // deepEquals compares arrays by content.
         if (value != null && !Objects.deepEquals(value, item.getAttribute(column))) {
            return false;
         }
      }
      for (Map.Entry<String, Collection<?>> filter : example.getInFilters().entrySet()) {
         // Compared as text, so a Long 5 matches "5", and a missing attribute becomes "null".
         String value = String.valueOf(item.getAttribute(filter.getKey()));
         if (filter.getValue().stream().noneMatch(v -> String.valueOf(v).equals(value))) {
            return false;
         }
      }
      return true;
   }
}
