package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import welroren.workflow.bo.WorkflowConf;

/**
 * The configurations organisations hold or inherit, by config name. An organisation without an
 * entry of its own uses the one of its tenant (the organisation that manages it), and so on up.
 * The entry that applies (the holder) is handed to the callers' callbacks; a DatabaseException
 * or SQLException a callback wraps in a ConfigWrapperException comes out unwrapped.
 */
@RepositoryScope(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class IdpConfigRepository {

   /** The business object of each config name; its table has the column orgId. */
   private static final Map<OrgInheritConfigName, Supplier<? extends LoginSettingEntity>> ENTITIES = Map.of(
         OrgInheritConfigName.REMOTE_SIG_SIGNATURE_CONFIG, WorkflowConf::new);

   private static ResponseReader<LoginSettingEntity> reader(OrgInheritConfigName name) {
      Supplier<? extends LoginSettingEntity> factory = ENTITIES.get(name);
      if (factory == null) {
         throw new IllegalArgumentException("No configuration is stored under the name " + name);
      }
      return new ResponseReader<LoginSettingEntity>(AppContext.getInstance(), new ReaderOptions()) {
         @Override
         protected LoginSettingEntity createEmptyEntity() {
            return factory.get();
         }
      };
   }

   private static LoginSettingEntity ownEntry(ResponseReader<LoginSettingEntity> reader, Long orgId, Connection conn)
         throws SQLException, DatabaseException {
      LoginSettingEntity example = reader.createEmptyEntity();
      example.setAttribute("orgId", orgId);
      return ResponseReader.extractSingle(reader.selectByExample(example, conn), "configuration of org", "" + orgId, false);
   }

   /** The entry that applies to the organisation: its own, else its tenant's (and so on), or null. */
   public LoginSettingEntity findHolder(Long orgId, OrgInheritConfigName name, Connection conn)
         throws SQLException, DatabaseException {
      ResponseReader<LoginSettingEntity> reader = reader(name);
      Set<Long> seen = new HashSet<>();
      for (Long org = orgId; org != null && seen.add(org); org = OrgDao.getOrgId(org, conn)) {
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
