/*
 * Empty interface that declares no methods or constants.
 */
package welroren.secsignersigg;

public interface SessionMarker {
}
