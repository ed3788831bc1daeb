package welroren.secsignersigg;

/** The kinds of user directories. */
public enum DirectoryType {
   LDAP, AZUREAD
}
