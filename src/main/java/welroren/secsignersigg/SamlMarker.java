package welroren.secsignersigg;

/**
 * Marker interface.
 */
public interface SamlMarker {

}
