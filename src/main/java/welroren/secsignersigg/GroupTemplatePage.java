package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import welroren.user.bo.GroupTemplate;

/**
 * Page for group templates. With an id parameter it shows or updates one template; without one it
 * lists templates or creates a new one. Delete takes one or more ids.
 */
public class GroupTemplatePage extends AbstractPage {

	/**
	 * validate access id
	 * @return accessIds
	 */
	@Override
	protected Set<Integer> getAccessIds() {
		return groupTemplateAccessIds;
	}

	/**
	 * load data for application context
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws SQLException thrown exception
	 * @throws DatabaseException thrown exception
	 * @throws ConflictException thrown exception
	 */
	@Override
	protected void loadData(AppContext appContext, Connection connection)
			throws SQLException, DatabaseException, ConflictException {

		// Check input parameter, to return templateDetails or templateList
		if (hasIdParameter()) {
            // Template details
			dataMap = this.loadTemplateDetails(getLongId(0), appContext, connection);
		} else {// Default
			// Prepare template list
            dataMap = this.loadTemplateList(appContext, connection);
		}
	}


	/**
	 * loads the details of the specified template
	 * @param grouptemplateId the group templateId
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws ConflictException thrown exception
	 * @throws SQLException thrown exception
	 * @throws DatabaseException thrown exception
	 */
	private final Map<String, Object> loadTemplateDetails(Long grouptemplateId, AppContext appContext, Connection connection) throws ConflictException, SQLException, DatabaseException {
		// Access takes a permission check first; a missing template gives 404, and the template
		// must then belong to the caller's org, or the request fails with 403.
		if (this.isAllowed("welroren.secsignid.rest.v1.GroupTemplate.getGroupTemplateDetails", appContext, connection)) {
			GroupTemplateDao templateDao = DaoFactory.getDao(GroupTemplateDao.class);
			// The lookup is done with getUserOrgId(), and the result's org is then compared with
			// getOrgId().
			GroupTemplate template = templateDao.findById(grouptemplateId, getUserOrgId(), connection);
			if (template == null) {
				throw new ConflictException("Group template '" + grouptemplateId + "' could not be found.", 404);
			}
			// Only templates from the org of the user can be viewed
			if (template.getOrgId().equals(getOrgId())) {
				return this.toDataMap(template);
			} else {
				throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to get details of a generic user group of another org.", 403);
			}
		} else {
			throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to view group template details.", 403);
		}
	}

	/**
	 * loads the templates of the user's org
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws SQLException thrown exception
	 * @throws ConflictException thrown exception
	 * @throws DatabaseException thrown exception
	 */
	private final Map<String, Object> loadTemplateList(AppContext appContext, Connection connection) throws SQLException, ConflictException, DatabaseException {
		// The list needs the TENANT_ADMIN role through isAllowedForRoles, unlike the other
		// operations, which use isAllowed.
		if (isAllowedForRoles("welroren.secsignid.rest.v1.GroupTemplate.getGroupTemplateList", Collections.singletonList(ServiceWorkerRole.TENANT_ADMIN), appContext)) {
			GroupTemplateDao templateDao = DaoFactory.getDao(GroupTemplateDao.class);
			List<GroupTemplate> templateList = templateDao.findByOrgId(getUserOrgId(), connection);

			// LinkedHashMap keeps the order the DAO returned. Keys are template ids as strings.
			Map<String, Object> templateDataMap = new LinkedHashMap<>();
			Map<String, Object> templateMap;
			for (GroupTemplate t : templateList) {
				templateMap = this.toDataMap(t);
				templateDataMap.put(String.valueOf(t.getId()), templateMap);
			}

			return templateDataMap;
		} else {
			throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to view the list of group templates.", 403);
		}
	}

	/**
	 * save template
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws SQLException thrown exception
	 * @throws DatabaseException thrown exception
	 * @throws ConflictException thrown exception
	 */
	@Override
	protected void update(AppContext appContext, Connection connection) throws SQLException, DatabaseException, ConflictException {
		// Check input parameter, to update or create template
		if (hasIdParameter()) {
			// Update template
			this.updateTemplate(this.getLongId(0), appContext, connection);
		} else {// Default
			// Create template
			dataMap = this.createTemplate(appContext, connection);
		}
	}

	/**
	 * creates group template from the request parameters
	 * @return template
	 */
	private final GroupTemplate buildTemplateFromRequest() {
		// The org is always set to the user's org and is never taken from the request.
		GroupTemplate template = new GroupTemplate();
		String name = this.getParameter(new String[]{"grouptemplatename"});
		String description = this.getParameter(new String[]{"description"});
		String id = this.getParameter(new String[]{"grouptemplateid"});

		Long templateId = null;
		// Only a numeric grouptemplateid is parsed. Any other value leaves the id null instead of
		// throwing.
		if (StringUtils.isNumeric(id)) {
			templateId = Long.valueOf(id);
		}

		List<String> groups = this.getListParameter("genericusergroupids");

		template.setName(name);
		template.setDescription(description);
		template.setGenericUserGroupIdsList(groups);
		template.setId(templateId);
		template.setOrgId(getUserOrgId());

		return template;
	}

	/**
	 * update the specified template
	 * @param templateId the templateId
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws DatabaseException thrown exception
	 * @throws SQLException thrown exception
	 * @throws ConflictException thrown exception
	 */
	private final void updateTemplate(Long templateId, AppContext appContext, Connection connection) throws DatabaseException, SQLException, ConflictException {
		if (this.isAllowed("welroren.secsignid.rest.v1.GroupTemplate.updateGroupTemplate", appContext, connection)) {
			if (templateId == null) {
				throw new DatabaseException("No groupTemplateId was provided.");
			}

			GroupTemplate template = buildTemplateFromRequest();
			// The id from the URL replaces any grouptemplateid sent in the body.
			template.setId(templateId);

			try {
				GroupTemplateDao templateDao = DaoFactory.getDao(GroupTemplateDao.class);
				// A DaoException is reported as a 500 that carries the DAO message.
				templateDao.update(template, getUserOrgId(), connection);
			} catch (DaoException e) {
				throw new ConflictException("Group Template could not be updated: " + e.getMessage(), 500, e);
			}
		} else {
			throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to delete a group template.", 403);
		}
	}

	/**
	 * creates the specified template
	 * @param appContext the application context
	 * @param connection the connection
	 * @return templateDataMap
	 * @throws DatabaseException thrown exception
	 * @throws SQLException thrown exception
	 * @throws ConflictException thrown exception
	 */
	private final Map<String, Object> createTemplate(AppContext appContext, Connection connection) throws DatabaseException, SQLException, ConflictException {
		if (this.isAllowed("welroren.secsignid.rest.v1.GroupTemplate.createGroupTemplate", appContext, connection)) {
			GroupTemplate template = buildTemplateFromRequest();
			// Create template and return the dynamically generated dataMap
			try {
				GroupTemplateDao templateDao = DaoFactory.getDao(GroupTemplateDao.class);
				// dataMap receives the template as returned by create, not the one built from the
				// request.
				return this.toDataMap(templateDao.create(template, getUserOrgId(), connection));
			} catch (DaoException e) {
				throw new ConflictException("Group template could not be created: " + e.getMessage(), 500, e);
			}
		} else {
			throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to create a group template.", 403);
		}
	}

	/**
	 * delete templates
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws SQLException thrown exception
	 * @throws DatabaseException thrown exception
	 * @throws ConflictException thrown exception
	 */
	@Override
	protected void delete(AppContext appContext, Connection connection) throws SQLException, DatabaseException, ConflictException {
		// Check input parameter
		if (hasIdParameter()) {

			// Get id array from params
			Long[] ids = this.getLongIds(0);

			// Check input parameter
			if (ids != null) {
				// Each id is checked and deleted on its own. The loop stops at the first failure,
				// after the earlier ids have already gone through delete.
				for (Long id : ids) {
					this.deleteTemplate(id, appContext, connection);
				}
			}
		} else {
			throw invalidRequest();
		}
	}

	/**
	 * delete the specified template
	 * @param templateId the templateId
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws DatabaseException thrown exception
	 * @throws ConflictException thrown exception
	 * @throws SQLException thrown exception
	 */
	private final void deleteTemplate(Long templateId, AppContext appContext, Connection connection) throws DatabaseException, ConflictException, SQLException {
		if (this.isAllowed("welroren.secsignid.rest.v1.GroupTemplate.deleteGroupTemplate", appContext, connection)) {
			if (templateId == null) {
				throw new DatabaseException("No groupTemplateId was provided.");
			}

			GroupTemplateDao templateDao = DaoFactory.getDao(GroupTemplateDao.class);
			// The lookup is scoped to getUserOrgId(). A missing template gives 404, and a template
			// of another org gives 403.
			GroupTemplate template = templateDao.findById(templateId, getUserOrgId(), connection);
			if (template == null) {
				throw new ConflictException("Group template '" + templateId + "' could not be found.", 404);
			}
			// Only templates from the org of the user can be deleted
			if (!getOrgId().equals(template.getOrgId())) {
				throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to delete a group template of another org.", 403);
			}

			try {
				templateDao.delete(templateId, connection);
			} catch (DaoException e) {
				throw new ConflictException("Group template could not be deleted: " + e.getMessage(), 500, e);
			}
		} else {
			throw new ConflictException("User '" + currentUser.getUserName() + "' is not allowed to delete a group template.", 403);
		}
	}

	/**
	 * render the details for template
	 * @return builder the object builder
	 */
	@Override
	public StringBuilder render() {
		// Both dialogs use the same create/update pattern. Details adds its own pattern and
		// inserts the JSON data; create appends a data script.
		if (hasIdParameter()) {
			return this.renderDetailsDialog();
		} else {
			return this.renderCreateDialog();
		}
	}

	/**
	 * render the create dialog for a group template
	 * @return builder
	 */
	private final StringBuilder renderCreateDialog() {
		StringBuilder builder = this.loadTemplate("pattern/pattern_grouptemplate_dialog_create_update.html");

		builder.append(this.buildList(dataMap, "grouptemplate", true));

		return builder;
	}

	/**
	 * render the details dialog for a group template
	 * @return builder the object builder
	 */
	private final StringBuilder renderDetailsDialog() {
		StringBuilder builder = this.loadTemplate("pattern/pattern_grouptemplate_dialog_create_update.html");

		builder.append(this.loadTemplate("pattern/pattern_grouptemplate_details.html"));
		StringUtils.insertData(builder, this.toJson(dataMap));

		return builder;

	}
}
