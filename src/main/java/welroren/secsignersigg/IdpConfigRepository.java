package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import welroren.mobile.bo.OidcClient;
import welroren.mobile.bo.OidcTokenAttrib;
import welroren.mobile.bo.SamlRespAttrib;
import welroren.mobile.bo.SamlServiceProv;

/**
 * The organisations' configuration entries by configuration name: each name stands for a business
 * object (a table with the column orgId) and the child objects that belong to its entries. Every
 * read and write is limited to the organisation's rows.
 */
@ServiceComponent(server = ServerType.IDSERVER, scope = ScopeType.STATELESS)
public class IdpConfigRepository {

   /** The business object of each configuration name. */
   private static final Map<OrgInheritConfigName, Supplier<? extends LoginSettingEntity>> CONFIGS = Map.of(
         OrgInheritConfigName.SAML_IDP_CONFIG, SamlServiceProv::new,
         OrgInheritConfigName.OIDC_IDP_CONFIG, OidcClient::new);

   /** The child objects each configuration name owns. */
   private static final Map<OrgInheritConfigName, Set<Class<?>>> CHILDREN = Map.of(
         OrgInheritConfigName.SAML_IDP_CONFIG, Set.of(SamlRespAttrib.class),
         OrgInheritConfigName.OIDC_IDP_CONFIG, Set.of(OidcTokenAttrib.class));

   @SuppressWarnings("unchecked")
   private static <T extends LoginSettingEntity> ResponseReader<T> reader(OrgInheritConfigName name) {
      Supplier<? extends LoginSettingEntity> factory = CONFIGS.get(name);
      if (factory == null) {
         throw new IllegalArgumentException("No configuration entries for " + name);
      }
      return new ResponseReader<T>(AppContext.getInstance(), new ReaderOptions()) {
         @Override
         protected T createEmptyEntity() {
            return (T) factory.get();
         }
      };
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
}
