/*
 * Moves an organisation's configuration rows between the database and a ZIP archive of JSON files.
 * Export reads each ticked topic's rows through that topic's reader, drops orgId and dateCreated,
 * and writes them as {"rows": [...]} under the check box's name. Import and merge share load: it
 * decodes the Base64 "contents", passes each matching entry to loadTopic, commits, and has the
 * organisation reload its configuration. Failures go to the request's log and come back as an
 * empty array or null, never as an exception.
 */
package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Exports an organisation's configuration (the rows of the tables the ticked check boxes stand
 * for) as a ZIP archive of JSON files, and imports or merges such an archive into an
 * organisation. Each call works in a transaction of its own.
 */
public class ConfigExchangeService {

   /** The archive of the ticked topics' rows; empty when nothing is ticked or on failure. */
   public byte[] exportConfig(ConfigExchangeRequest request) {
      List<ConfigExchangeTopic> topics = request.getSelectedTopics();
      // No connection is opened when nothing is ticked; the caller gets the same empty array as on
      // failure.
      if (topics.isEmpty()) {
         request.log("Nothing selected to export");
         return new byte[0];
      }
      ByteArrayOutputStream archive = new ByteArrayOutputStream();
      // The ZIP stream is closed when this block ends, which writes the archive's directory,
      // before toByteArray reads the bytes below.
      try (Connection conn = AppContext.getInstance().openConnection(); ZipOutputStream zip = new ZipOutputStream(archive)) {
         for (ConfigExchangeTopic topic : topics) {
            List<Map<String, Object>> rows = new java.util.ArrayList<>();
            // The example has only orgId set, so this selects all of the organisation's rows of
            // the topic.
            for (LoginSettingEntity row : reader(topic).selectByExample(example(topic, request.getOrgId()), conn)) {
               Map<String, Object> values = new LinkedHashMap<>();
               for (String attribute : row.defAttributes()) {
                  // orgId and dateCreated are left out so that the rows can be loaded into any
                  // organisation; the id stays in the file but is cleared on load.
                  if (!attribute.equalsIgnoreCase("orgId") && !attribute.equalsIgnoreCase("dateCreated")) {
                     values.put(attribute, row.getAttribute(attribute));
                  }
               }
               rows.add(values);
            }
            zip.putNextEntry(new ZipEntry(topic.getCheckboxName() + ".json"));
            zip.write(JsonMapper.toJson(Map.of("rows", rows)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
            request.log("Exported " + rows.size() + " " + topic.getCheckboxName());
         }
      } catch (SQLException | IOException e) {
         request.log("Export failed: " + e.getMessage());
         // A partly written archive is dropped, not returned.
         return new byte[0];
      }
      return archive.toByteArray();
   }

   /**
    * Replaces the organisation's rows of the archive's topics (those ticked, or all when none
    * is) by the archive's; the number of rows per topic, or null when the archive is unusable.
    */
   public Map<String, Object> importConfig(ConfigExchangeRequest request) {
      // merge false, so loadTopic first deletes the organisation's rows of every topic found in
      // the archive.
      return load(request, false, false);
   }

   /**
    * Adds the archive's rows that the organisation does not have (by the topic's key, e.g. a
    * template's name); with keepExisting false the rows it has are updated from the archive.
    */
   public boolean mergeConfig(ConfigExchangeRequest request, boolean keepExisting) {
      // Only success is reported; the counts per topic are dropped.
      return load(request, true, keepExisting) != null;
   }

   private Map<String, Object> load(ConfigExchangeRequest request, boolean merge, boolean keepExisting) {
      Map<String, Object> counts = new LinkedHashMap<>();
      Object contents = request.getPayload("contents");
      // An empty selection means every topic present in the archive is loaded.
      List<ConfigExchangeTopic> selected = request.getSelectedTopics();
      try (Connection conn = AppContext.getInstance().openConnection()) {
         if (contents == null) {
            // Thrown inside the try so that a missing archive is logged and answered with null
            // like any other failure.
            throw new IOException("No archive given (contents)");
         }
         // Text that is not valid Base64 makes decode throw IllegalArgumentException, which the
         // catch below handles.
         try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(contents.toString())))) {
            ZipEntry entry = zip.getNextEntry();
            // Input without a single ZIP entry is refused here, before anything is deleted.
            if (entry == null) {
               throw new IOException("The contents are no configuration archive");
            }
            for (; entry != null; entry = zip.getNextEntry()) {
               for (ConfigExchangeTopic topic : ConfigExchangeTopic.values()) {
                  // Entries with unknown names or topics that are not selected are skipped;
                  // readAllBytes reads only up to the end of the current entry.
                  if (entry.getName().equals(topic.getCheckboxName() + ".json") && (selected.isEmpty() || selected.contains(topic))) {
                     counts.put(topic.getCheckboxName(), loadTopic(topic, JsonParser.parse(zip.readAllBytes()), request, merge,
                           keepExisting, conn));
                  }
               }
            }
         }
         // Nothing is committed until every entry has loaded without an exception.
         conn.commit();
         AppContext.getInstance().getOrg(request.getOrgId()).reloadConfig(conn);
         return counts;
      } catch (SQLException | IOException | IllegalArgumentException | JsonParseException | JsonTypeException
            | ConfigException | DaoException | DatabaseException e) {
         request.log((merge ? "Merge" : "Import") + " failed: " + e.getMessage());
         // null marks the failure for importConfig's caller and makes mergeConfig return false.
         return null;
      }
   }

   private int loadTopic(ConfigExchangeTopic topic, JsonObjectNode json, ConfigExchangeRequest request, boolean merge,
         boolean keepExisting, Connection conn)
         throws SQLException, JsonTypeException, ConfigException, DaoException, DatabaseException {
      ResponseReader<LoginSettingEntity> reader = reader(topic);
      // An import removes this topic's rows even when the archive's list of rows is empty.
      if (!merge) {
         LoginSettingEntity all = example(topic, request.getOrgId());
         if (reader.countByExample(all, conn) > 0) {
            reader.deleteByExample(all, conn);
         }
      }
      int count = 0;
      for (Object row : json.getArray("rows").toRawList()) {
         @SuppressWarnings("unchecked")
         LoginSettingEntity entity = ResponseReader.readInto((Map<String, Object>) row, newEntity(topic));
         // Clearing the id and setting orgId attach the row to the target organisation, whichever
         // organisation it came from.
         entity.setId(null);
         entity.setAttribute("orgId", request.getOrgId());
         // The example matches orgId plus the topic's merge key; for DASHBOARD_SETTINGS the key is
         // orgId itself, so any existing row of the organisation matches.
         LoginSettingEntity existing = example(topic, request.getOrgId());
         existing.setAttribute(topic.getMergeKey(), entity.getAttribute(topic.getMergeKey()));
         // A merge updates a row that already exists unless keepExisting is set, adding the
         // update's count; new rows and every row of an import are inserted.
         if (merge && reader.countByExample(existing, conn) > 0) {
            if (!keepExisting) {
               count += reader.update(entity, existing, conn);
            }
         } else {
            reader.insert(entity, conn);
            count++;
         }
      }
      request.log((merge ? "Merged " : "Imported ") + count + " " + topic.getCheckboxName());
      return count;
   }

   private static LoginSettingEntity example(ConfigExchangeTopic topic, Long orgId) {
      LoginSettingEntity example = newEntity(topic);
      example.setAttribute("orgId", orgId);
      return example;
   }

   private static LoginSettingEntity newEntity(ConfigExchangeTopic topic) {
      return reader(topic).createEmptyEntity();
   }

   private static ResponseReader<LoginSettingEntity> reader(ConfigExchangeTopic topic) {
      // The reader is looked up again through the AppContext on each call.
      return EntityAssigner.readerFor(AppContext.getInstance(), topic.getType());
   }
}
