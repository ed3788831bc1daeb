/*
 * Serializable holder that exposes one boxed, possibly null Long id through a getter.
 */
package welroren.secsignersigg;

import java.io.Serializable;

public class IdHolder implements Serializable {
    private static final long serialVersionUID = 100010L;

    private Long id;

    public Long getId() {
        return id;
    }
}
