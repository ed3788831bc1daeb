package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import welroren.mobile.bo.OidcClient;
import welroren.mobile.bo.OidcTokenAttrib;
import welroren.mobile.bo.SamlRespAttrib;
import welroren.mobile.bo.SamlServiceProv;
import welroren.workflow.bo.WorkflowConf;

/**
 * The configurations organisations hold or inherit, by config name; each name stands for a
 * business object (a table with the column orgId) and the child objects that belong to its
 * entries. An organisation without an entry of its own uses the one of its tenant (the
 * organisation that manages it), and so on up (findHolder). The entry that applies (the holder)
 * is handed to the callers' callbacks; a DatabaseException or SQLException a callback wraps in a
 * ConfigWrapperException comes out unwrapped. The lists of entries (listConfigs...) and their
 * changes by id are limited to the organisation's own rows.
 */
@RepositoryScope(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class IdpConfigRepository {

   /** The business object of each config name; its table has the column orgId. */
   private static final Map<OrgInheritConfigName, Class<? extends LoginSettingEntity>> ENTITIES = Map.of(
         OrgInheritConfigName.REMOTE_SIG_SIGNATURE_CONFIG, WorkflowConf.class,
         OrgInheritConfigName.SAML_IDP_CONFIG, SamlServiceProv.class,
         OrgInheritConfigName.OIDC_IDP_CONFIG, OidcClient.class);

   /** The child objects each configuration name owns. */
   private static final Map<OrgInheritConfigName, Set<Class<?>>> CHILDREN = Map.of(
         OrgInheritConfigName.SAML_IDP_CONFIG, Set.of(SamlRespAttrib.class),
         OrgInheritConfigName.OIDC_IDP_CONFIG, Set.of(OidcTokenAttrib.class));

   @SuppressWarnings("unchecked")
   private static <T extends LoginSettingEntity> ResponseReader<T> reader(OrgInheritConfigName name) {
      Class<? extends LoginSettingEntity> type = ENTITIES.get(name);
      if (type == null) {
         throw new IllegalArgumentException("No configuration entries for " + name);
      }
      return EntityAssigner.readerFor(AppContext.getInstance(), (Class<T>) type);
   }

   private static <T extends LoginSettingEntity> T example(ResponseReader<T> reader, Long orgId) {
      T example = reader.createEmptyEntity();
      example.setAttribute("orgId", orgId);
      return example;
   }

   /** The organisation's entries. */
   public <T extends LoginSettingEntity> List<T> listConfigs(Long orgId, OrgInheritConfigName name, Connection conn)
         throws SQLException, DatabaseException, ConflictException {
      return listConfigChildren(orgId, name, conn);
   }

   /** The organisation's entries, to remove what belongs to them. */
   public <T extends LoginSettingEntity> List<T> listConfigChildren(Long orgId, OrgInheritConfigName name, Connection conn)
         throws SQLException, DatabaseException {
      ResponseReader<T> reader = reader(name);
      return reader.selectByExample(example(reader, orgId), conn);
   }

   /** The organisation's entry of that id, or null. */
   public <T extends LoginSettingEntity> T findConfig(Long orgId, Long id, OrgInheritConfigName name, Connection conn)
         throws DatabaseException, SQLException {
      ResponseReader<T> reader = reader(name);
      T example = example(reader, orgId);
      example.setId(id);
      return ResponseReader.extractSingle(reader.selectByExample(example, conn), name.toString(), String.valueOf(id), false);
   }

   /** The organisation's entries that match the filter's set attributes. */
   public <T extends LoginSettingEntity> List<T> findConfigsLike(Long orgId, OrgInheritConfigName name, T filter, Connection conn)
         throws SQLException, DatabaseException, ConflictException {
      filter.setAttribute("orgId", orgId);
      return this.<T>reader(name).selectByExample(filter, conn);
   }

   public long countConfigs(Long orgId, OrgInheritConfigName name, Connection conn) throws DatabaseException, SQLException {
      ResponseReader<LoginSettingEntity> reader = reader(name);
      return reader.countByExample(example(reader, orgId), conn);
   }

   /** Stores a new entry of the organisation (a taken unique name: 409, invalid: 400). */
   public <T extends LoginSettingEntity> void createConfig(Long orgId, OrgInheritConfigName name, T config, Connection conn)
         throws SQLException, DatabaseException, ConflictException {
      ResponseReader<T> reader = reader(name);
      config.setId(null);
      config.setAttribute("orgId", orgId);
      try {
         config.validate();
         reader.insert(config, conn);
      } catch (ValidationException e) {
         throw new ConflictException(e.getMessage(), 400, e);
      } catch (DaoException | SQLException e) {
         if (reader.isDuplicateEntry(e)) {
            throw new ConflictException(name + " '" + config.getName() + "' already exists", 409, e);
         }
         throw new DatabaseException("Cannot store " + name + ": " + e.getMessage(), e);
      }
   }

   /** Replaces the set attributes of the organisation's entry of that id (unknown: 404). */
   public <T extends LoginSettingEntity> void updateConfig(Long orgId, Long id, T config, OrgInheritConfigName name, Connection conn)
         throws ConflictException, SQLException, DatabaseException {
      ResponseReader<T> reader = reader(name);
      T condition = example(reader, orgId);
      condition.setId(id);
      config.setId(null);
      config.setAttribute("orgId", orgId);
      try {
         if (reader.update(config, condition, conn) == 0) {
            throw new ConflictException(name + " " + id + " not found", 404);
         }
      } catch (DaoException e) {
         throw new DatabaseException("Cannot update " + name + " " + id + ": " + e.getMessage(), e);
      }
   }

   /** Deletes the organisation's entry of that id (unknown: 404). */
   public void deleteConfig(Long orgId, Long id, OrgInheritConfigName name, Connection conn)
         throws DatabaseException, SQLException, ConflictException {
      ResponseReader<LoginSettingEntity> reader = reader(name);
      LoginSettingEntity condition = example(reader, orgId);
      condition.setId(id);
      if (reader.deleteByExample(condition, conn) == 0) {
         throw new ConflictException(name + " " + id + " not found", 404);
      }
   }

   /** The organisation's child objects of the configuration, read by the DAO like the example. */
   public <T extends LoginSettingEntity, D extends ResponseReader<T>> List<T> listChildren(Long orgId, OrgInheritConfigName name,
         Supplier<D> dao, T example, Connection conn) throws DatabaseException, SQLException {
      return dao.get().selectByExample(childExample(orgId, name, example), conn);
   }

   /** Deletes the organisation's child objects of the configuration; returns their number. */
   public <T extends LoginSettingEntity, D extends ResponseReader<T>> long deleteChildren(Long orgId, OrgInheritConfigName name,
         Supplier<D> dao, T example, Connection conn) throws DatabaseException, SQLException {
      return dao.get().deleteByExample(childExample(orgId, name, example), conn);
   }

   private static <T extends LoginSettingEntity> T childExample(Long orgId, OrgInheritConfigName name, T example) {
      if (!CHILDREN.getOrDefault(name, Set.of()).contains(example.getClass())) {
         throw new IllegalArgumentException(example.getClass().getSimpleName() + " does not belong to " + name);
      }
      example.setAttribute("orgId", orgId);
      return example;
   }

   private static LoginSettingEntity ownEntry(ResponseReader<LoginSettingEntity> reader, Long orgId, Connection conn)
         throws SQLException, DatabaseException {
      return ResponseReader.extractSingle(reader.selectByExample(example(reader, orgId), conn), "configuration of org", "" + orgId, false);
   }

   /** The entry that applies to the organisation: its own, else its tenant's (and so on), or null. */
   public LoginSettingEntity findHolder(Long orgId, OrgInheritConfigName name, Connection conn)
         throws SQLException, DatabaseException {
      ResponseReader<LoginSettingEntity> reader = reader(name);
      for (Long org : OrgDao.getOrgChain(orgId, conn)) {
         LoginSettingEntity entry = ownEntry(reader, org, conn);
         if (entry != null) {
            return entry;
         }
      }
      return null;
   }

   /** Stores the configuration as the organisation's own entry (replacing one it has). */
   public <T extends LoginSettingEntity> void saveConfig(Long orgId, OrgInheritConfigName name, T config, Connection conn)
         throws ConflictException, SQLException, DatabaseException {
      ResponseReader<LoginSettingEntity> reader = reader(name);
      config.setAttribute("orgId", orgId);
      LoginSettingEntity own = ownEntry(reader, orgId, conn);
      try {
         if (own == null) {
            config.setId(null);
            reader.insert(config, conn);
         } else {
            config.setId(own.getId());
            LoginSettingEntity condition = reader.createEmptyEntity();
            condition.setId(own.getId());
            reader.update(config, condition, conn);
         }
      } catch (DaoException e) {
         throw new ConflictException(e.getMessage(), 400, e);
      }
   }

   /** Hands the entry that applies to the organisation to the callback; none gives 404. */
   public void updateConfig(Long orgId, OrgInheritConfigName name, Consumer<LoginSettingEntity> update, Connection conn)
         throws ConflictException, SQLException, DatabaseException {
      LoginSettingEntity holder = findHolder(orgId, name, conn);
      if (holder == null) {
         throw new ConflictException("No " + name + " found for org " + orgId, 404);
      }
      try {
         update.accept(holder);
      } catch (ConfigWrapperException e) {
         throw unwrap(e);
      }
   }

   /** The callback's result for the entry that applies to the organisation, or null if none does. */
   public <X> X readConfig(Long orgId, OrgInheritConfigName name, Function<LoginSettingEntity, X> read, Connection conn)
         throws SQLException, DatabaseException {
      LoginSettingEntity holder = findHolder(orgId, name, conn);
      try {
         return holder == null ? null : read.apply(holder);
      } catch (ConfigWrapperException e) {
         throw unwrap(e);
      }
   }

   /** A setting of the entry that applies to the organisation, or null. */
   public String readSetting(Long orgId, OrgInheritConfigName name, Function<LoginSettingEntity, String> read,
         Connection conn) throws DatabaseException {
      try {
         return readConfig(orgId, name, read, conn);
      } catch (SQLException e) {
         throw new DatabaseException("Cannot read a setting of " + name + " for org " + orgId, e);
      }
   }

   private static DatabaseException unwrap(ConfigWrapperException e) throws SQLException {
      if (e.getCause() instanceof SQLException) {
         throw (SQLException) e.getCause();
      }
      return e.getCause() instanceof DatabaseException ? (DatabaseException) e.getCause()
            : new DatabaseException(e.getMessage(), e);
   }
}
