package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.bo.SamlAttrSrvProv;
import welroren.mobile.bo.SamlRespAttrib;
import welroren.mobile.bo.SamlSPUserGroup;
import welroren.mobile.bo.SamlServiceProv;

/**
 * Manages an organization's SAML service provider configurations. Every call passes the
 * SAML_IDP_CONFIG name and the injected connection to IdpConfigRepository.
 */
@ServiceComponent (server = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class SamlIdpConfigService {

  @Inject
  private Connection connection;
  
  @Inject
  private IdpConfigRepository idpConfigRepository;
  
  /**
   * Get all {@code SamlServiceProv} associated with specified {@code orgId}.
   * 
   * @param orgId the id of organization which will be used to look up its associated {@code SamlServiceProv}s.
   * @return list of all {@code SamlServiceProv}s associated with organization.
   * @throws SQLException in case of SQL statement failure
   * @throws DatabaseException in case of read failure
   */
  public List<SamlServiceProv> getSamlServiceProvs(@NotNull Long orgId)
      throws SQLException, DatabaseException, ConflictException {
    return idpConfigRepository.listConfigs(orgId, OrgInheritConfigName.SAML_IDP_CONFIG, connection);
  }

  /**
   * Get a {@code SamlServiceProv} by its id. 
   *
   * @param orgId the id of organization. 
   * @param id the id of {@code SamlServiceProv}.
   * 
   * @return the {@code SamlServiceProv} with identifier equal to parameter {@code id}
   */
  public SamlServiceProv getSamlServiceProv(@NotNull Long orgId, @NotNull Long id) throws DatabaseException, SQLException {
    // Returns whatever findConfig yields for this id within the organization.
    return idpConfigRepository.findConfig(orgId, id, OrgInheritConfigName.SAML_IDP_CONFIG, connection);
  }


  /**
   * Get the unit id of a {@code SamlServiceProv}. 
   *
   * @param orgId the id of organization. 
   * @param id the id of {@code SamlServiceProv}.
   * 
   * @return the unit id of the {@code SamlServiceProv} with identifier equal to parameter {@code id} or {@code null} if not found
   */
  public Long getSamlServiceProvId(@NotNull Long orgId, @NotNull Long id) throws SQLException, DatabaseException {
    final SamlServiceProv samlServiceProv = idpConfigRepository.findConfig(orgId, id, OrgInheritConfigName.SAML_IDP_CONFIG, connection);
    // Returns the config's unit id, or null when no config matches the id.
    return samlServiceProv != null ? samlServiceProv.getUnitId() : null;
  }
  
  /**
   * Searches {@code SamlServiceProv}(s) by its name and organization id.
   * 
   * @param name  the name of {@code SamlServiceProv}.
   * @param orgId the id of organization to which {@code SamlServiceProv} belongs.
   * 
   * @return {@code SamlServiceProv} having name equal to {@code name}
   * @throws SQLException potential exception when fetching data from database
   * @throws DatabaseException in case of read failure
   */
  public SamlServiceProv getSamlServiceProvByName(@NotNull String name, @NotNull Long orgId) 
      throws SQLException, DatabaseException, ConflictException {
    // Query by example: only the name is set on the filter. extractSingle reduces the matches to
    // one object.
    final SamlServiceProv filter = new SamlServiceProv();
    filter.setName(name);
    
    return ResponseReader.extractSingle(idpConfigRepository.findConfigsLike(orgId,
        OrgInheritConfigName.SAML_IDP_CONFIG, filter, connection), "SamlServiceProv", name, true);
  }
  
  /**
   * Searches {@code SamlServiceProv}s by unit id and organization id.
   * @param unitId the id of the unit.
   * @param orgId the id of organization to which {@code SamlServiceProv} belongs.
   * @return {@code SamlServiceProv}s having unit id equal to {@code unitId}
   * @throws DatabaseException potential database failure.
   * @throws SQLException      in case of SQL statement failure.
   */
  public List<SamlServiceProv> getSamlServiceProvsByUnit(@NotNull Long unitId, @NotNull Long orgId)
      throws SQLException, DatabaseException, ConflictException {
    // The unit id is checked before the filter is built, so a null id fails here rather than in
    // the repository.
    Objects.requireNonNull(unitId, "Cannot get idp configuration because softsignUnitId is null!");
    
    final SamlServiceProv filter = new SamlServiceProv();
    filter.setUnitId(unitId);
    
    // Returns every configuration whose unit id matches. The list may hold several configurations.
    return idpConfigRepository.findConfigsLike(orgId, OrgInheritConfigName.SAML_IDP_CONFIG, filter, connection);
  }

  /**
   * Removes a {@code SamlServiceProv}.
   * 
   * @param orgId organization identifier.
   * @param id    the identifier of {@code SamlServiceProv} to be deleted.
   * @throws DatabaseException potential database failure.
   * @throws SQLException      in case of SQL statement failure.
   */
  public void deleteSamlServiceProv(@NotNull Long orgId, @NotNull Long id)
      throws DatabaseException, SQLException, ConflictException {
    // Deletes one service provider configuration. The rows that reference it are cleared
    // separately by deleteSamlIdpConfig.
    idpConfigRepository.deleteConfig(orgId, id, OrgInheritConfigName.SAML_IDP_CONFIG, connection);
  }

  /**
   * @param orgId  organization identifier.
   * @return total count of {@link SamlServiceProv}.
   */
  @Deprecated
  public long countSamlServiceProvs(@NotNull Long orgId) throws DatabaseException, SQLException {
    // Gives the same count that deleteSamlIdpConfig returns.
    return idpConfigRepository.countConfigs(orgId, OrgInheritConfigName.SAML_IDP_CONFIG, connection);
  }

  /**
   * Removes the objects related to the {@link SamlServiceProv}s of the organization.
   *
   * @param orgId organization identifier.
   * @return total count of {@link SamlServiceProv}.
   * @throws DatabaseException in case failure at delete operation.
   * @throws SQLException      in case of SQL statement failure.
   */
  public long deleteSamlIdpConfig(@NotNull Long orgId) throws DatabaseException, SQLException {
    // For every service provider, the attribute links and user-group links that reference it are
    // deleted. The providers themselves are not deleted in this method.
    for (SamlServiceProv samlServiceProv : idpConfigRepository.<SamlServiceProv>listConfigChildren(
        orgId,
        OrgInheritConfigName.SAML_IDP_CONFIG,
        connection)) {
      final SamlAttrSrvProv filter = new SamlAttrSrvProv();
      filter.setSamlServiceProvId(samlServiceProv.getId());
      SamlAttrSrvProvDao samlAttrSrvProvDao = DaoFactory.getDao(SamlAttrSrvProvDao.class);
      long srvProvAttrDeleted = samlAttrSrvProvDao.deleteMatching(filter, connection);
      Logger.info("Deleted " + srvProvAttrDeleted + " SamlAttrSrvProv objects for SamlServiceProv:" + samlServiceProv);
      
      final SamlSPUserGroup samlSPUserGroupFilter = new SamlSPUserGroup();
      samlSPUserGroupFilter.setSamlServiceProvId(samlServiceProv.getId());
      SamlSPUserGroupDao samlSPUserGroupDao = DaoFactory.getDao(SamlSPUserGroupDao.class);
      long srvProvUserGroupsDeleted = samlSPUserGroupDao.deleteMatching(samlSPUserGroupFilter, connection);
      Logger.info("Deleted " + srvProvUserGroupsDeleted + " SamlSPUserGroup objects");
    }
    
    // delete SamlRespAttribs with SamlAttrSrvProvs
    for (SamlRespAttrib samlRespAttr : idpConfigRepository.listChildren(
        orgId,
        OrgInheritConfigName.SAML_IDP_CONFIG,
        () -> DaoFactory.getDao(SamlRespAttribDao.class),
        new SamlRespAttrib(),
        connection)) {
      
      // Links pointing at each response attribute are deleted before the attributes themselves, so
      // no link row refers to a removed attribute.
      final SamlAttrSrvProv filter = new SamlAttrSrvProv();
      filter.setSamlRespAttribId(samlRespAttr.getId());
      SamlAttrSrvProvDao samlAttrSrvProvDao = DaoFactory.getDao(SamlAttrSrvProvDao.class);
      long samlAttrSrvProvsDeleted = samlAttrSrvProvDao.deleteMatching(filter, connection);
      Logger.info("Deleted " + samlAttrSrvProvsDeleted + " SamlAttrSrvProv objects for SamlRespAttrib: " + samlRespAttr);
    }
    // Runs only after the loop above has removed all links to these response attributes.
    long samlRespAttribsDeleted = idpConfigRepository.deleteChildren(
        orgId,
        OrgInheritConfigName.SAML_IDP_CONFIG,
        () -> DaoFactory.getDao(SamlRespAttribDao.class),
        new SamlRespAttrib(),
        connection);
    Logger.info("Deleted " + samlRespAttribsDeleted + " SamlRespAttrib objects");
    
    // Returns the number of service provider configurations still present, not the number of rows
    // deleted.
    return idpConfigRepository.countConfigs(orgId, OrgInheritConfigName.SAML_IDP_CONFIG, connection);
  }

  /**
   * Update {@code SamlServiceProv} with id equal to the parameter {@code id}.
   * 
   * @param samlServiceProv the {@code SamlServiceProv} that contains the updated content.
   * @param id              the id of {@code SamlServiceProv}.
   * @param orgId           the id of organization.
   * @throws ConflictException ConflictException
   * @throws SQLException      SQLException
   * @throws DatabaseException DatabaseException
   */
  public void updateSamlServiceProv(@NotNull SamlServiceProv samlServiceProv, @NotNull Long id, @NotNull Long orgId)
      throws ConflictException, SQLException, DatabaseException {
    // Explicit checks, because @NotNull is not enforced at run time. A null argument fails here
    // before the repository is called.
    Objects.requireNonNull(samlServiceProv, "Cannot update saml idp configuration because samlServiceProv is null!");
    Objects.requireNonNull(id, "Cannot update saml idp configuration because samlServiceProvId is null!");
    Objects.requireNonNull(orgId, "Cannot update saml idp configuration because orgid is null!");
    
    idpConfigRepository.updateConfig(orgId, id, samlServiceProv, OrgInheritConfigName.SAML_IDP_CONFIG, connection);
  }

  /**
   * Creates new {@code SamlServiceProv} and add it to organization with id equal to {@code orgId}.
   * 
   * @param samlServiceProv the {@code SamlServiceProv} containing all required data to create 
   * @param orgId           the id of organization to which new {@code SamlServiceProv} is added.
   * 
   * @throws SQLException      in case of SQL statement failure.
   * @throws DatabaseException in case of failure.
   */
  public void createSamlServiceProv(@NotNull SamlServiceProv samlServiceProv, @NotNull Long orgId)
      throws SQLException, DatabaseException, ConflictException {
    // Adds the configuration to the given organization under SAML_IDP_CONFIG.
    idpConfigRepository.createConfig(orgId, OrgInheritConfigName.SAML_IDP_CONFIG, samlServiceProv, connection);
  }
}
