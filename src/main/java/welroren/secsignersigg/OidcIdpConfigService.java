package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.bo.OidcAttrClient;
import welroren.mobile.bo.OidcClient;
import welroren.mobile.bo.OidcClientUsrGroup;
import welroren.mobile.bo.OidcTokenAttrib;

/**
 * Manages an organization's OIDC client configurations. Every call passes the OIDC_IDP_CONFIG name
 * and the injected connection to IdpConfigRepository.
 */
@ServiceComponent (server = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class OidcIdpConfigService {

  @Inject
  private Connection connection;
  
  @Inject
  private IdpConfigRepository idpConfigRepository;

  /**
   * Get all {@code OidcClient} associated with specified {@code orgId}.
   * 
   * @param orgId the id of organization which will be used to look up its associated {@code OidcClient}s.
   * @return list of all {@code OidcClient}s associated with organization.
   * @throws SQLException potential exception when fetching data from database
   */
  public List<OidcClient> getOidcClients(@NotNull final Long orgId) throws SQLException, DatabaseException, ConflictException {
    // The list comes straight from the repository. Callers must not rely on any order beyond what
    // it returns.
    return idpConfigRepository.listConfigs(orgId, OrgInheritConfigName.OIDC_IDP_CONFIG, connection);
  }

  /**
   * Get a {@code OidcClient} by its id. 
   *
   * @param orgId  the id of organization. 
   * @param id     the id of {@code OidcClient}.
   * 
   * @return the {@code OidcClient} with identifier equal to parameter {@code id}
   */
  public OidcClient getOidcClient(@NotNull final Long orgId, @NotNull final Long id) throws DatabaseException, SQLException {
    return idpConfigRepository.findConfig(orgId, id, OrgInheritConfigName.OIDC_IDP_CONFIG, connection);
  }

  /**
   * Removes the {@code OidcClient} with the given id.
   * 
   * @param   orgId organization identifier.
   * @param   id OidcClient's identifier
   */
  public void deleteOidcClient(@NotNull final Long orgId, @NotNull final Long id) throws DatabaseException, SQLException, ConflictException {
    // Deletes one client configuration. The rows that reference it are cleared separately by
    // deleteOidcConfigs.
    idpConfigRepository.deleteConfig(orgId, id, OrgInheritConfigName.OIDC_IDP_CONFIG, connection);
  }
  
  /**
   * Removes the objects related to the {@link OidcClient}s of the organization.
   *
   * @param orgId organization identifier.
   * @return total count of {@link OidcClient}.
   * @throws DatabaseException in case failure at delete operation.
   * @throws SQLException      in case of SQL statement failure.
   */
  public long deleteOidcConfigs(@NotNull final Long orgId) throws DatabaseException, SQLException {
    // For every client, the attribute links and user-group links that reference it are deleted.
    // The clients themselves are not deleted in this method.
    for (OidcClient oidcClient : idpConfigRepository.<OidcClient>listConfigChildren(orgId, OrgInheritConfigName.OIDC_IDP_CONFIG, connection)) {
      
      final OidcAttrClient attrClientFilter = new OidcAttrClient();
      attrClientFilter.setOidcClientId(oidcClient.getId());
      final OidcAttrClientDao attrClientDao = DaoFactory.getDao(OidcAttrClientDao.class);
      long clientAttrDeleted = attrClientDao.deleteMatching(attrClientFilter, connection);
      Logger.info("Deleted " + clientAttrDeleted + " OidcAttrClient objects for OidcClient:" + oidcClient);
      
      final OidcClientUsrGroup clientUserGroupFilter = new OidcClientUsrGroup();
      clientUserGroupFilter.setOidcClientId(oidcClient.getId());
      final OidcClientUsrGroupDao oidcClientUsrGroupDao = DaoFactory.getDao(OidcClientUsrGroupDao.class);
      long clientUserGroupDeleted = oidcClientUsrGroupDao.deleteMatching(clientUserGroupFilter, connection);
      Logger.info("Deleted " + clientUserGroupDeleted + " OidcClientUsrGroup objects");
    }
    
    // delete OidcTokenAttrib with OidcAttrClient
    for (OidcTokenAttrib oidcTokenAttr : idpConfigRepository.listChildren(
        orgId,
        OrgInheritConfigName.OIDC_IDP_CONFIG,
        () -> DaoFactory.getDao(OidcTokenAttribDao.class),
        new OidcTokenAttrib(),
        connection)) {
      
      // Links pointing at each token attribute are deleted before the attributes themselves, so no
      // link row is left referring to a removed attribute.
      final OidcAttrClient attrClientFilter = new OidcAttrClient();
      attrClientFilter.setOidcTokenAttribId(oidcTokenAttr.getId());
      final OidcAttrClientDao attrClientDao = DaoFactory.getDao(OidcAttrClientDao.class);
      long tokenAttrClientsDeleted = attrClientDao.deleteMatching(attrClientFilter, connection);
      Logger.info("Deleted " + tokenAttrClientsDeleted + " OidcAttrClient objects for OidcTokenAttrib: " + oidcTokenAttr);
    }
    // Runs only after the loop above has removed all links to these attributes.
    long tokenAttribsDeleted = idpConfigRepository.deleteChildren(
        orgId,
        OrgInheritConfigName.OIDC_IDP_CONFIG,
        () -> DaoFactory.getDao(OidcTokenAttribDao.class),
        new OidcTokenAttrib(),
        connection);
    Logger.info("Deleted " + tokenAttribsDeleted + " OidcTokenAttrib objects");
    
    // Returns the number of client configurations still present, not the number of rows deleted.
    return idpConfigRepository.countConfigs(orgId, OrgInheritConfigName.OIDC_IDP_CONFIG, connection);
  }

  /**
   * Update {@code OidcClient} with id equal to the parameter {@code clientId}.
   * 
   * @param oidcClient the {@code OidcClient} that contains the updated content.
   * @param clientId   the id of {@code OidcClient}.
   * @param orgId      the id of organization.
   * @throws ConflictException ConflictException
   * @throws SQLException      SQLException
   * @throws DatabaseException DatabaseException
   */
  public void updateOidcClient(@NotNull final OidcClient oidcClient, @NotNull final Long clientId, @NotNull final Long orgId) 
      throws ConflictException, SQLException, DatabaseException {
    
    // Explicit checks, because @NotNull is not enforced at run time. A null argument fails here
    // before anything reaches the repository.
    Objects.requireNonNull(oidcClient, "Cannot update oidc idp configuration because oidcClient is null!");
    Objects.requireNonNull(clientId, "Cannot update oidc idp configuration because oidcClientId is null!");
    Objects.requireNonNull(orgId, "Cannot update oidc idp configuration because orgid is null!");
    
    idpConfigRepository.updateConfig(orgId, clientId, oidcClient, OrgInheritConfigName.OIDC_IDP_CONFIG, connection);
  }

  /**
   * Creates new {@code OidcClient} and add it to organization with id equal to {@code orgId}.
   * 
   * @param oidcClient the {@code OidcClient} containing all required data to create 
   * @param orgId      the id of organization to which new {@code OidcClient} is added.
   * 
   * @throws SQLException      in case of SQL statement failure.
   */
  public void createOidcClient(@NotNull final OidcClient oidcClient, @NotNull final Long orgId) throws SQLException, DatabaseException, ConflictException {
    idpConfigRepository.createConfig(orgId, OrgInheritConfigName.OIDC_IDP_CONFIG, oidcClient, connection);
  }
  
  /**
   * Searches {@code OidcClient}(s) by its name and organization id.
   * @param name the name of {@code OidcClient}.
   * @param orgId the id of organization to which {@code OidcClient} belongs.
   * @return {@code OidcClient} having name equal to {@code name}
   * @throws DatabaseException potential database failure.
   * @throws SQLException      in case of SQL statement failure.
   */
  public OidcClient getOidcClientByName(@NotNull final String name, @NotNull final Long orgId) 
      throws DatabaseException, SQLException, ConflictException {
    // Query by example: an otherwise empty client with only the name set is the filter.
    // extractSingle reduces the matches to one object.
    final OidcClient filter = new OidcClient();
    filter.setName(name);
    
    return ResponseReader.extractSingle(idpConfigRepository.findConfigsLike(orgId, 
      OrgInheritConfigName.OIDC_IDP_CONFIG, filter, connection), "OidcClient", name, true);
  }
  
  /**
   * Searches and returns first {@code OidcClient} belonging to organization.
   * @param orgId the id of organization to which {@code OidcClient} belongs.
   * @return first element of list of {@code OidcClient} belonging to organization 
   *         having id {@code orgId} or null if no configuration is found.
   * @throws DatabaseException potential database failure.
   * @throws SQLException      in case of SQL statement failure.
   */
  public OidcClient getFirstOidcClient(@NotNull final Long orgId) 
      throws DatabaseException, SQLException, ConflictException {
    // "First" follows the order returned by listConfigs. An empty list yields null instead of an
    // exception.
    final List<OidcClient> oidcClientList = idpConfigRepository.listConfigs(orgId, OrgInheritConfigName.OIDC_IDP_CONFIG, connection);
    if (oidcClientList.isEmpty()) {
      return null;
    }

    return oidcClientList.get(0);
  }
}
