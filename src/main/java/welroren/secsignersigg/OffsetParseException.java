/*
 * Parse error carrying the position where parsing failed, readable through getOffset.
 */
package welroren.secsignersigg;

import java.text.ParseException;

public class OffsetParseException extends ParseException {

    public OffsetParseException(String msg, int offset) {
        super(msg, offset);
    }

    /**
     * Returns the same offset passed to the constructor.
     */
    public int getOffset() {
        return this.getErrorOffset();
    }
}
