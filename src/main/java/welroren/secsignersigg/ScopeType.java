package welroren.secsignersigg;

/** How long a component lives: one per request, or one for the whole program. */
public enum ScopeType {
   REQUEST, STATELESS
}
