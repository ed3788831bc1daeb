package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import welroren.mobile.bo.GlobLoginSetting;
import welroren.mobile.bo.OidcIdentityProv;
import welroren.mobile.bo.SamlIdentityProv;

/**
 * Admin page that shows and sets the org's global login identity provider, either OIDC or SAML.
 * Delete is not supported; the setting is cleared through update with identityProvId "none".
 */
public class LoginConfigPage extends AbstractPage {

	/**
	 * load global login config
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws SQLException thrown exception
	 * @throws DatabaseException thrown exception
	 * @throws ConflictException thrown exception
	 */
	@Override
	protected void loadData(AppContext appContext, Connection connection)
			throws SQLException, DatabaseException, ConflictException {
		// Check input parameter, not to be combined with other parameters
		if (!this.hasIdParameter()) {
			// Replaces dataMap as a whole. The new map holds only "idpName".
			dataMap = this.buildIdpNameMap(appContext, connection);
		} else {
			throw invalidRequest();
		}
	}

	/**
	 * Only a request carrying identityProvId changes anything. Without it, and without an id
	 * parameter, the call returns without doing anything.
	 */
	@Override
	protected void update(AppContext appContext, Connection connection) throws ConflictException {
		if (!hasIdParameter()) {
			if (hasParameter("identityProvId")) {
				this.saveIdentityProvider(appContext, connection);
			}
		}
		else {
			throw invalidRequest();
		}
	}

	/**
	 * not implemented
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws ConflictException thrown exception
	 */
	@Override
	protected void delete(AppContext appContext, Connection connection) throws ConflictException {
		throw notSupported();
	}

	/**
	 * validate access id
	 * @return accessIds
	 */
	@Override
	protected Set<Integer> getAccessIds() {
		return adminAccessIds;
	}

	/**
	 * find out which identity provider is configured as global login
	 * @throws SQLException thrown exception
	 */
	private Map<String, Object> buildIdpNameMap(AppContext appContext, Connection connection) throws ConflictException, SQLException, DatabaseException {
		// Either read permission is enough to get here. If the caller lacks the one for the
		// configured protocol, idpName comes back as an empty string.
		if (this.isAllowed("welroren.secsignid.rest.v1.LoginConfiguration.getOidcIdentityProviderGlobalLoginName", appContext, connection) ||
				this.isAllowed("welroren.secsignid.rest.v1.LoginConfiguration.getSAMLIdentityProviderGlobalLoginName", appContext, connection)) {
			Map<String, Object> resultMap = new HashMap<String, Object>();
			
			List<GlobLoginSetting> loginSettings = new GlobLoginSettingDao(appContext, getDbContext())
					.findByOrgId(getOrgId(), connection);
			
			// Only the first global login setting of the org is read.
			if (!loginSettings.isEmpty()) {
				OidcIdentityProvDao oidcIdpDao = new OidcIdentityProvDao(appContext, getDbContext());
				
				// give oidcIdpId as default value and find out whether it is a SAML config or OIDC config for GlobalLogin with this oidcIdpId
				Long configIdpId = loginSettings.get(0).getOidcIdentityProvId();
				boolean isSAMLGlobalLogin = false;
				boolean isOIDCGlobalLogin = false;
				
				// A null OIDC id marks the setting as SAML, and the SAML id is then used for the
				// lookup.
				if (configIdpId == null) { //SAML identity provider
					isSAMLGlobalLogin = true;
					configIdpId = loginSettings.get(0).getSamlIdentityProvId();
				} else { //OIDC identity provider
					isOIDCGlobalLogin = true;
				}
				
				
				if (isSAMLGlobalLogin) {
					if (this.isAllowed("welroren.secsignid.rest.v1.LoginConfiguration.getSAMLIdentityProviderGlobalLoginName", appContext, connection)) {
						SamlIdentityProvDao samlDao = new SamlIdentityProvDao(appContext, getDbContext());
						SamlIdentityProv samlIdp = samlDao.findById(configIdpId, connection);
						
						// If the provider is not found, "idpName" is left out of the map, not set
						// to an empty string.
						if (samlIdp != null) {						
							resultMap.put("idpName", samlIdp.getName());
						}
					} else {
						resultMap.put("idpName", "");
					}
				} else if ( isOIDCGlobalLogin ) {
					if (this.isAllowed("welroren.secsignid.rest.v1.LoginConfiguration.getOidcIdentityProviderGlobalLoginName", appContext, connection)) {
						// Get OIDC identity provider with configuration
						OidcIdentityProv oidcIdp = oidcIdpDao.findById(configIdpId, getOrgId(), connection);
						
						if (oidcIdp != null) {
							resultMap.put("idpName", oidcIdp.getName());
						}
					} else {
						resultMap.put("idpName", "");
					}
				}
			} else {
				// If no OIDC and SAML identity provider is configured as global login, return empty string
				resultMap.put("idpName", "");
			}
			return resultMap;
		} else {
			throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to get SAML and OIDC login configuration.", 403);
		}
	}
	
	/**
	 * Insert identity provider as global login to OIDC or SAML login settings
	 * @param appContext Application Context
	 * @param connection DB Connection
	 * @throws ConflictException Exception like user not allowed or identity provider not exists
	 */
	private void saveIdentityProvider(AppContext appContext, Connection connection) throws ConflictException {
		
		// identityProvId is always present here, because update calls this only when that
		// parameter is set.
		String identityProvId = getParameter(new String[] {"identityProvId"});
		String protocol = getParameter(new String[] {"protocol"});
		
		// "none" clears the setting, and protocol is not read in that case.
		if (identityProvId.equals("none")) {
			// delete login settings
			this.deleteLoginSettings(appContext, connection);
		} else {
			if(protocol.equalsIgnoreCase("OIDC")) {
				// Two permissions are needed in turn: reading the provider details, then inserting
				// the global login.
				if (this.isAllowed("welroren.secsignid.rest.v1.OidcIdentityProvider.getOidcIdentityProviderDetails", appContext, connection)) {
					OidcIdentityProvDao oidcIdpDao = new OidcIdentityProvDao(appContext, getDbContext());
		
					OidcIdentityProv oidcIdp = null;
					
					// Get OIDC Identity Provider to check if it exists (including configuration)
					try {
						// A non-numeric id makes Long.valueOf throw. That is caught and reported
						// as 404, the same as a failed lookup.
						oidcIdp = oidcIdpDao.findById(Long.valueOf(identityProvId), getOrgId(), connection);
					} catch (Exception e) {
						throw new ConflictException("Could not found OIDC Identity Provider for the given ID '" + getParameter(new String[] {"identityProvId"}) + "'.", 404, e);
					}
					
					if (oidcIdp != null) {
						if (this.isAllowed("welroren.secsignid.rest.v1.LoginConfiguration.insertOidcIdentityProviderGlobalLogin", appContext, connection)) {
							GlobLoginSettingDao globLoginSettingDao = new GlobLoginSettingDao(appContext, getDbContext());
							
							try {
								// The existing setting is deleted before the new one is inserted,
								// so each org keeps at most one. A failure in either step becomes
								// a 500.
								List<GlobLoginSetting> loginSettings = globLoginSettingDao.findByOrgId(getOrgId(), connection);

								// If a global login setting already exists for this org, it must be replaced
								if (!loginSettings.isEmpty()) {
									globLoginSettingDao.delete(loginSettings.get(0), connection);
								}
								
								// Create new global login setting for given OIDC IDP
								GlobLoginSetting globLoginSetting = new GlobLoginSetting();
								globLoginSetting.setOrgId(getOrgId());
								// Exactly one provider id is set. buildIdpNameMap relies on a null
								// OIDC id to recognise a SAML setting.
								globLoginSetting.setOidcIdentityProvId(oidcIdp.getEntityId());
								globLoginSetting.setSamlIdentityProvId(null);
								
								// Insert login setting to database
								globLoginSettingDao.insert(globLoginSetting, connection);
							} catch (Exception e) {
								throw new ConflictException("Could not insert Login Settings for the OIDC Identity Provider with given ID '" + identityProvId + "'.", 500, e);
							}
						} else {
							throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to update OIDC login configuration.", 403);
						}
						
					} else {
						throw new ConflictException("Could not found OIDC Identity Provider for the given ID '" + identityProvId + "'.", 500);
					}
				} else {
					throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to get login settings info.", 403);
				}
				
				
			} else if (protocol.equalsIgnoreCase("SAML")) {
				if (this.isAllowed("welroren.secsignid.rest.v1.SamlIdentityProvider.getSamlIdentityProviderDetails", appContext, connection)) {
					
					SamlIdentityProvDao samlIdpDao = new SamlIdentityProvDao(appContext, getDbContext());
		
					SamlIdentityProv samlIdp = null;
					
					// Get SAML Identity Provider to check if it exists (including configuration)
					try {
						// A non-numeric id is reported as 404 here too, the same as a failed
						// lookup.
						samlIdp = samlIdpDao.findById(Long.valueOf(identityProvId), connection);
					} catch (Exception e) {
						throw new ConflictException("Could not found SAML Identity Provider for the given ID '" + getParameter(new String[] {"identityProvId"}) + "'.", 404, e);
					}

					if (samlIdp != null) {
						
						if (this.isAllowed("welroren.secsignid.rest.v1.LoginConfiguration.insertSAMLIdentityProviderGlobalLogin", appContext, connection)) {
							GlobLoginSettingDao globLoginSettingDao = new GlobLoginSettingDao(appContext, getDbContext());
							
							try {
								List<GlobLoginSetting> loginSettings = globLoginSettingDao.findByOrgId(getOrgId(), connection);

								// If a global login setting already exists for this org, it must be replaced
								if (!loginSettings.isEmpty()) {
									globLoginSettingDao.delete(loginSettings.get(0), connection);
								}
								
								// Create new global login setting for given SAML IDP
								GlobLoginSetting globLoginSetting = new GlobLoginSetting();
								globLoginSetting.setOrgId(getOrgId());
								globLoginSetting.setSamlIdentityProvId(samlIdp.getEntityId());
								// The OIDC id must stay null, or buildIdpNameMap would read this
								// setting as OIDC.
								globLoginSetting.setOidcIdentityProvId(null);
								
								// Insert login setting to database
								globLoginSettingDao.insert(globLoginSetting, connection);
							} catch (Exception e) {
								throw new ConflictException("Could not insert Login Settings for the SAML Identity Provider with given ID '" + identityProvId + "'.", 500, e);
							}
						} else {
							throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to update SAML login configuration.", 403);
						}
							
					} else {
						throw new ConflictException("Could not found SAML Identity Provider for the given ID '" + identityProvId + "'.", 500);
					}
				} else {
					throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to get login settings info.", 403);
				}
			} else {
				// Protocol not supported
				throw new ConflictException("Protocol not supported.", 500);
			}	
		}
	}
	
	/**
	 * Deletes existing Login Settings for IDP
	 * @param appContext Application Context
	 * @param connection DB Connection
	 * @throws ConflictException Exception like user not allowed
	 */
	private void deleteLoginSettings(AppContext appContext, Connection connection) throws ConflictException {
		// Check roles
		if (this.isAllowed("welroren.secsignid.rest.v1.LoginConfiguration.deleteOidcIdentityProviderGlobalLogin", appContext, connection) ||
				this.isAllowed("welroren.secsignid.rest.v1.LoginConfiguration.deleteSAMLIdentityProviderGlobalLogin", appContext, connection))
		 {
			// Either delete permission is enough. If the org has no setting, nothing is deleted
			// and no error is raised.
			GlobLoginSettingDao globLoginSettingDao = new GlobLoginSettingDao(appContext, getDbContext());
			
			try {
				List<GlobLoginSetting> loginSettings = globLoginSettingDao.findByOrgId(getOrgId(), connection);

				// If a global login setting already exists for this org, it must be deleted
				if (!loginSettings.isEmpty()) {
					globLoginSettingDao.delete(loginSettings.get(0), connection);
				}
				
			} catch (Exception e) {
				throw new ConflictException("Could not delete Login Settings for the OIDC Identity Provider.", 500, e);
			}
		} else {
			throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to delete OIDC login configuration.", 403);
		}
	}

	/**
	 * render the page using a pattern
	 * @return builder for page
	 */
	@Override
	public StringBuilder render() {
		// Load layout
		StringBuilder builder = loadTemplate("pattern/pattern_loginconfiguration.html");
		StringUtils.insertData(builder, toJson(dataMap));
		return builder;
	}

}
