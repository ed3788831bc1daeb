/*
 * Empty interface declaring no methods; ServiceMarkerImpl implements it.
 */
package welroren.secsignersigg;

public interface ServiceMarker {
}
