package welroren.secsignersigg;

/**
 * Describes a general request message, that contains no special data.
 */
public class SimpleRequestMessage extends ClientInfoBase
{
    /**
     * Version is always 1; there are no fields beyond the base ones.
     */
    public SimpleRequestMessage(int unused)
    {
        // This message has type 5007 (0x138F).
        super(5007, 1);
    }
}
