package welroren.secsignersigg;

/**
 * Represents an empty message of message type 66 without any data.
 */
public class EmptyTag66Message extends ServerResponse
{
  public EmptyTag66Message(int resultCode)
  {
    super(resultCode);
    // 0x42 is 66 decimal, matching the class name.
    setCode(0x42);
  }
}
