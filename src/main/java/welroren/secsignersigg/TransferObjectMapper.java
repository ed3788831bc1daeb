package welroren.secsignersigg;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Base of the transfer objects and the copier between business objects, transfer objects and
 * maps. A value goes to the target's field of the same name (case ignored, "xIdId" to xId) when
 * its type fits; a business object target takes it as an attribute (see LoginSettingEntity).
 */
public class TransferObjectMapper {

   /** Copies the source's fields (a map's entries, a business object's attributes) into target. */
   public static <T> T mapInto(Object source, T target) {
      Map<String, Object> values = toFieldSequence(source, false, null, null);
      if (target instanceof LoginSettingEntity) {
         try {
            ResponseReader.readInto(values, (LoginSettingEntity) target);
         } catch (ConfigException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
         }
         return target;
      }
      Map<String, Object> byName = new LinkedHashMap<>();
      values.forEach((k, v) -> byName.put(key(k), v));
      for (Field f : fieldsOf(target.getClass())) {
         String name = f.getName().toLowerCase(Locale.ROOT);
         if (Modifier.isFinal(f.getModifiers()) || !byName.containsKey(name)) {
            continue;
         }
         Object value = byName.get(name);
         Class<?> type = f.getType().isPrimitive() ? MethodType.methodType(f.getType()).wrap().returnType() : f.getType();
         if (value == null ? !f.getType().isPrimitive() : type.isInstance(value)) {
            try {
               f.set(target, value);
            } catch (IllegalAccessException e) {
               throw new IllegalStateException(e);
            }
         }
      }
      return target;
   }

   public static <T> List<T> toTransferObjects(List<?> sources, Supplier<T> factory) {
      List<T> result = new ArrayList<>();
      for (Object source : sources) {
         result.add(mapInto(source, factory.get()));
      }
      return result;
   }

   /** The source's fields with their values (nulls only if includeNulls), except the excluded. */
   public static Map<String, Object> toFieldSequence(Object source, boolean includeNulls, String[] excluded,
         String[] only) {
      Map<String, Object> values = new LinkedHashMap<>();
      if (source instanceof Map) {
         ((Map<?, ?>) source).forEach((k, v) -> values.put(String.valueOf(k), v));
      } else if (source instanceof LoginSettingEntity) {
         LoginSettingEntity entity = (LoginSettingEntity) source;
         values.put("id", entity.getId());
         values.put("dateCreated", entity.getDateCreated());
         for (String attribute : entity.defAttributes()) {
            values.put(attribute, entity.getAttribute(attribute));
         }
      } else {
         for (Field f : fieldsOf(source.getClass())) {
            try {
               values.putIfAbsent(f.getName(), f.get(source));
            } catch (IllegalAccessException e) {
               throw new IllegalStateException(e);
            }
         }
      }
      values.keySet().removeIf(k -> excluded != null && Arrays.stream(excluded).anyMatch(k::equalsIgnoreCase)
            || only != null && Arrays.stream(only).noneMatch(k::equalsIgnoreCase));
      if (!includeNulls) {
         values.values().removeIf(v -> v == null);
      }
      return values;
   }

   public static Map<String, Object> toMap(Object source) {
      return toFieldSequence(source, true, null, null);
   }

   private static String key(String name) {
      String k = name.toLowerCase(Locale.ROOT);
      return k.endsWith("idid") ? k.substring(0, k.length() - 2) : k;
   }

   private static List<Field> fieldsOf(Class<?> type) {
      List<Field> fields = new ArrayList<>();
      for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
         for (Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
               f.setAccessible(true);
               fields.add(f);
            }
         }
      }
      return fields;
   }

   /** The e-mail pattern's subject, body, type, language... copied into the mail settings. */
   public static MailSettings fillSettings(welroren.bo.EMailPattern pattern, MailSettings settings) {
      return mapInto(pattern, settings);
   }
}
