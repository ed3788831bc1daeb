/*
 * Request-scoped ID-server service component that declares no fields or methods.
 */
package welroren.secsignersigg;

@ServiceComponent (server = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class EmptyServiceStub {

}
