/*
 * Request-scoped ID-server component implementing ServiceMarker; it adds no members.
 */
package welroren.secsignersigg;

@ServiceComponent(server = ServerType.IDSERVER, scope = ScopeType.REQUEST)
public class ServiceMarkerImpl implements ServiceMarker {
}
