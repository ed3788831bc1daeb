/*
 * Lets a customer list, add to and remove from its block list of deleted SecSign IDs through GET,
 * POST and DELETE, each of which first checks a permission and otherwise fails with a
 * ConflictException carrying an HTTP status. GET stores the DAO's list for the customer in result,
 * and render turns that into a list named deletedsecsignids, so get must run before render. DELETE
 * and POST change the list through the same DAO and leave result untouched.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Set;

/**
 * REST resource for the deleted SecSign id block list.
 * 
 */
public class DeletedSecSignIdBlockListResource extends AbstractPage {
	@Override
	protected Set<Integer> getAllowedIds() {
		return blockListIds;
	}

	@Override
	protected void get(AppContext appContext, Connection con) throws ConflictException {
		if (!hasPermission("welroren.secsignid.rest.v2.DeletedSecSignIdBlockList.getBlockList", appContext, con))
			throw new ConflictException("User '" + config.getCustomerId() + "' is not allowed to get deleted secsign id block list.",
					403);
		try {
			// The list is scoped to getCustomerId(). Any failure, checked or unchecked, is
			// reported as 500.
			result = new DeletedSecSignIdDao(appContext, getConfig()).list(getCustomerId(), con);
		} catch (Exception ex) {
			throw new ConflictException("User '" + config.getCustomerId() + "' can't get deleted secsign id block list.",
					500, ex);
		}
	}

	@Override
	public StringBuilder render() {
		return buildList(result, "deletedsecsignids", true);
	}

	@Override
	protected void delete(AppContext appContext, Connection con) throws ConflictException {
		if (!hasPermission("welroren.secsignid.rest.v2.DeletedSecSignIdBlockList.updateBlockList", appContext, con))
			throw new ConflictException("User '" + config.getCustomerId() + "' is not allowed to update deleted secsign id block list.",
					403);
		// Two path parameters of the form Username/<name> delete one entry by user name. Exactly
		// one parameter is read as a comma-separated list of Base64 hashes. Any other shape,
		// including no parameters, is refused with 403.
		if (hasParameters() && getParameterCount() == 2 && getParameter(0).equalsIgnoreCase("Username")) {
			DeletedSecSignIdDao dao = new DeletedSecSignIdDao(appContext, getConfig());
			boolean deleteSuccess;
			try {
				Logger.debug("Deleting SecSign ID Username " + getParameter(1) + " from block list.");
				deleteSuccess = dao.removeByUsername(getParameter(1), getCustomerId(), con);
			} catch (Exception ex) {
				throw new ConflictException("User '" + config.getCustomerId() + "' is not allowed to delete block list items.",
						403, ex);
			}
			// When removeByUsername reports false, nothing matched, and the request is answered
			// with 400 instead of succeeding silently.
			if (!deleteSuccess) {
				throw new ConflictException("Username not found on block list", 400);
			}
		} else if (hasParameters() && getParameterCount() == 1) {
			// Given a parameter X,Y, each part is Base64-decoded and removed in order. An
			// exception while handling Y stops the loop, so Y and any later entries are not
			// removed, and the whole request fails with 403.
			String[] deletedIds = getParameter(0).split(",");
			DeletedSecSignIdDao dao = new DeletedSecSignIdDao(appContext, getConfig());
			try {
				for (String deletedId : deletedIds) {
					String decodedId = Base64Codec.decode(deletedId);
					Logger.debug("Deleting Deleted SecSign ID Username Hash " + decodedId);
					dao.removeByHash(decodedId, getCustomerId(), con);
				}
			} catch (Exception ex) {
				throw new ConflictException("User '" + config.getCustomerId() + "' is not allowed to delete block list items.",
						403, ex);
			}
		} else {
			Logger.warn("Called DELETE /rest/v2/DeletedSecSignIdBlockList without parameters");
			throw new ConflictException("User '" + config.getCustomerId() + "' is not allowed to delete items from the block list",
					403);
		}
	}

	@Override
	protected void post(AppContext appContext, Connection con) throws ConflictException {
		if (!hasPermission("welroren.secsignid.rest.v2.DeletedSecSignIdBlockList.updateBlockList", appContext, con))
			throw new ConflictException("User '" + config.getCustomerId() + "' is not allowed to update deleted secsign id block list.",
					403);
		// Only username is required. reason may be null and is passed to the DAO unchanged.
		String username = findParameter("username");
		String reason = findParameter("reason");
		if (username == null)
			throw createMissingParameterException();
		try {
			new DeletedSecSignIdDao(appContext, getConfig()).add(username, getCustomerId(), reason, con);
		} catch (SQLIntegrityConstraintViolationException ex) {
			throw new ConflictException("The secsign id is already on the block list.", 409, ex);

		} catch (Exception ex) {
			throw new ConflictException("User '" + config.getCustomerId() + "' can't add item to deleted secsign id block list.",
					500, ex);
		}
	}
}
