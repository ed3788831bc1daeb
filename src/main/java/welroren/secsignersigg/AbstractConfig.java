package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Describes one configuration type that an organisation holds or inherits: its name, the REST
 * methods that read or write it, its business object (a table with the column orgId) and the
 * default and copy of an entry. The defaults below read and delete the organisation's rows of
 * the business object's table.
 */
public abstract class AbstractConfig<T extends LoginSettingEntity, R> {

   @NotNull
   public abstract OrgInheritConfigName getConfigType();

   @NotNull
   public abstract Set<String> getReadMethods();

   @NotNull
   public abstract Set<String> getWriteMethods();

   /** The entry an organisation has when it stores none, or null. */
   public abstract T createDefault(@NotNull Long pOrgId);

   @NotNull
   public abstract T newConfig();

   @NotNull
   public abstract Class<T> getConfigClass();

   @NotNull
   public abstract Class<R> getRecordClass();


   /** The attributes that tell one entry from another: by default the business object's keys. */
   @NotNull
   public List<String> getKeyNames() {
      return newConfig().getKeyColumns();
   }

   /** Prepares an entry to be stored as a copy for another organisation: clears its id. */
   public T normalize(T pT) {
      if (pT != null) {
         pT.setId(null);
      }
      return pT;
   }

   /** Whether an organisation holds one entry at most. */
   public boolean isSingleton() {
      return false;
   }

   /** The organisation's stored entries. */
   @NotNull
   public List<T> loadAll(@NotNull Long pOrgId, Connection pConnection) {
      T example = newConfig();
      example.setAttribute("orgId", pOrgId);
      try {
         return reader().selectByExample(example, pConnection);
      } catch (SQLException e) {
         throw new ConfigLoadException("Could not load " + getConfigType() + " of org " + pOrgId, e);
      }
   }

   /**
    * A repository, held in memory, over the organisation's entries or, when it has none, over
    * copies (see normalize) of the entries it inherits from its tenant (or the tenant's tenant...).
    */
   public EntityRepository<T> createRepository(@NotNull Long pOrgId, Connection pConnection) throws RepositoryException {
      ListEntityRepository<T> repository = new ListEntityRepository<>();
      try {
         for (Long org : OrgDao.getOrgChain(pOrgId, pConnection)) {
            List<T> entries = loadAll(org, pConnection);
            if (!entries.isEmpty()) {
               repository.setItems(org.equals(pOrgId) ? entries : copies(entries, pOrgId));
               break;
            }
         }
      } catch (ConfigLoadException | SQLException e) {
         throw new RepositoryException(e.getMessage(), e instanceof SQLException ? e : e.getCause());
      }
      return repository;
   }

   /** Copies of the entries for the organisation: each a new config with the same values, normalized. */
   private List<T> copies(List<T> entries, Long orgId) {
      List<T> copies = new ArrayList<>();
      for (T entry : entries) {
         T copy = newConfig();
         for (String column : entry.getColumns()) {
            copy.setAttribute(column, entry.getAttribute(column));
         }
         copy.setAttribute("orgId", orgId);
         copies.add(normalize(copy));
      }
      return copies;
   }

   /** After a change: a removal deletes the organisation's own entries, so that it inherits again. */
   public void reset(@NotNull Long pOrgId, ConfigChange pEvent, Connection pConnection) {
      if (!pEvent.isRemoved()) {
         return;
      }
      T example = newConfig();
      example.setAttribute("orgId", pOrgId);
      try {
         reader().deleteByExample(example, pConnection);
      } catch (SQLException | DatabaseException e) {
         throw new ConfigWrapperException("Could not reset " + getConfigType() + " of org " + pOrgId, e);
      }
   }

   private ResponseReader<T> reader() {
      return new ResponseReader<T>(AppContext.getInstance(), new ReaderOptions()) {
         @Override
         protected T createEmptyEntity() {
            return newConfig();
         }
      };
   }
}
