package welroren.secsignersigg;

/**
 * User roles with the name of their user group.
 */
public enum ServiceWorkerRole {
  /**
   * Each role's group name is read from BuiltInUserGroup once, when the enum is initialized.
   */
  TENANT_ADMIN(BuiltInUserGroup.GROUP_TENANT_ADMIN.getGroupName()),
  IDENT_SERVICE_WORKER(BuiltInUserGroup.GROUP_IDENTIFICATION_SERVICE.getGroupName());
  
  private final String groupName;
  
  ServiceWorkerRole(String groupName) {
    this.groupName = groupName;
  }
  
  public String getGroupName() {
    return groupName;
  }
}
