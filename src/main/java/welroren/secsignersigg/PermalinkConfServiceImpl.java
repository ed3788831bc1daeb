/*
 * Reads and writes permalink configurations and their items through DAOs taken from DaoFactory,
 * all on the injected Connection. getPermalinkConf reports a configuration as enabled only when a
 * workflow ID is linked, and only then loads its items. updatePermalinkConf replaces all items,
 * after requiring a mandatory email item. insertPermalinkConf inserts a new configuration or
 * updates an existing one by ID, always for the session's organisation. Checked exceptions are
 * rethrown as ConflictException.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import welroren.workflow.bo.PermalinkConf;
import welroren.workflow.bo.PermalinkConfItem;

@ServiceDescriptor(serverType = ServerType.SIGNATURE_PORTAL, scopeType = ScopeType.REQUEST)
public class PermalinkConfServiceImpl implements PermalinkConfService {

    @Inject
    private Connection connection;
    @Inject
    private SessionContext sessionContext;

    @Override
    public PermalinkConfDetails getPermalinkConf(Long permalinkConfId) throws ConflictException {
        // The result always carries a config DTO holding the requested ID, even when no workflow
        // or items are found.
        PermalinkConfDetails permalinkConfDetails = new PermalinkConfDetails();
        PermalinkConfDto permalinkConf = new PermalinkConfDto();
        permalinkConf.setId(permalinkConfId);
        permalinkConfDetails.setConfig(permalinkConf);
        try {
            PermalinkConfDao permalinkConfDao =
                    DaoFactory.getDao(PermalinkConfDao.class);
            String workflowId = permalinkConfDao.findWorkflowId(permalinkConfId, connection);
            // A missing workflow ID means disabled. The null ID is still copied into the workflow
            // info, and items are not loaded.
            boolean hasWorkflow = workflowId != null;

            permalinkConfDetails.setEnabled(hasWorkflow);
            permalinkConfDetails.getWorkflowInfo().setWorkflowId(workflowId);
            if (hasWorkflow) {
                PermalinkConfItemDao permalinkConfItemDao =
                        DaoFactory.getDao(PermalinkConfItemDao.class);
                List<PermalinkConfItem> permalinkConfItems = permalinkConfItemDao
                        .findByPermalinkConfId(permalinkConfId, connection);
                // An empty item list leaves the DTO's items as they were, instead of setting an
                // empty list.
                if (!permalinkConfItems.isEmpty()) {
                    permalinkConf.setItems(permalinkConfItems.stream()
                            .map(item -> TransferObjectMapper.mapInto(item, new PermalinkConfItemDto()))
                            .collect(Collectors.toList()));
                }
            }
        } catch (SQLException | ConflictException | DatabaseException e) {
            throw new ConflictException("Error while fetching permalink workflow details", e);
        }
        return permalinkConfDetails;
    }

    @Override
    public void updatePermalinkConf(Long permalinkConfId, PermalinkConfDto permalinkConfDto)
            throws ConflictException {
        // A null ID returns silently; no items are checked, deleted or written.
        if (permalinkConfId == null) {
            return;
        }
        try {
            List<PermalinkConfItemDto> items = permalinkConfDto.getItems();
            // A name match ignores case but needs the mandatory flag. For example {name "Email",
            // mandatory true} passes, while {name "email", mandatory false} alone fails.
            boolean hasMandatoryEmail =
                    (items != null
                            && items.stream()
                                    .anyMatch(i -> i.isMandatory()
                                            && i.getName().equalsIgnoreCase("email")));
            // Validation runs before the delete, so a rejected update leaves the stored items in
            // place. This ConflictException is caught below and wrapped again.
            if (CollectionUtils.isEmpty(items) || !hasMandatoryEmail) {
                throw new ConflictException(
                        "Permalink config items need to contain at least one mandatory email item");
            }

            PermalinkConfItemDao permalinkConfItemDao =
                    DaoFactory.getDao(PermalinkConfItemDao.class);

            // delete previously stored permalink conf items
            permalinkConfItemDao.deleteByPermalinkConfId(permalinkConfId, connection);

            List<PermalinkConfItem> permalinkConfItems = new ArrayList<>();
            for (PermalinkConfItemDto item : items) {
                // Each DTO goes through a map into a fresh entity. The config ID is then
                // overwritten so every item belongs to the target configuration, whatever the DTO
                // held.
                PermalinkConfItem permalinkConfItem = ResponseReader
                        .readInto(TransferObjectMapper.toMap(item), new PermalinkConfItem());
                permalinkConfItem.setPermalinkConfId(permalinkConfId);
                permalinkConfItems.add(permalinkConfItem);
            }
            // save new permalink conf items
            permalinkConfItemDao.saveItems(permalinkConfItems, connection);
        } catch (Exception e) {
            throw new ConflictException("Error while inserting permalink config items"
                    + " for permalinkconfid " + permalinkConfId, e);
        }
    }

    @Override
    public void insertPermalinkConf(PermalinkConfDto permalinkConfDto) throws ConflictException {
        try {
            Long permalinkConfId = permalinkConfDto.getId();

            PermalinkConf permalinkConf = new PermalinkConf();
            // The organisation comes from the session, never from the DTO. An update therefore
            // also reassigns the row to the caller's org.
            permalinkConf.setOrgId(sessionContext.getOrgId());
            permalinkConf.setName(permalinkConfDto.getName());
            if (permalinkConfId == null) {
                DaoFactory.getDao(PermalinkConfDao.class)
                        .insert(permalinkConf, connection);
                // After insert, the entity's ID is copied back into the DTO so the caller can see
                // the new configuration's ID.
                permalinkConfDto.setId(permalinkConf.getId());
            } else {
                // The where-condition entity holds only the ID, so only that row is matched. Org
                // and name are written from permalinkConf.
                PermalinkConf whereCond = new PermalinkConf();
                whereCond.setId(permalinkConfId);
                DaoFactory.getDao(PermalinkConfDao.class)
                        .update(permalinkConf, whereCond, connection);
            }
        } catch (DatabaseException | SQLException | DaoException e) {
            throw new ConflictException("Error while inserting permalink config", e);
        }
    }

}
