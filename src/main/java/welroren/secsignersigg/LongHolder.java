/*
 * Serializable holder for one Long field that starts at zero.
 */
package welroren.secsignersigg;

import java.io.Serializable;

public class LongHolder implements Serializable {
    private static final long serialVersionUID = 100007L;
    private Long value = 0L;
}
