package welroren.secsignersigg;

/** A stored object with an id. */
public interface BaseEntity {

   Long getId();
}
