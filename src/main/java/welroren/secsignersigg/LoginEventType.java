package welroren.secsignersigg;

/** How a user signed in when a SecSign ID was made for the user. */
public enum LoginEventType {
   SAML, OIDC
}
