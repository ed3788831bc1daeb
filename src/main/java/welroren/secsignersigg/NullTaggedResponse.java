/*
 * UserKeyedMessage subtype adding no fields; code and version pass through unchanged.
 */
package welroren.secsignersigg;

public class NullTaggedResponse extends UserKeyedMessage
{
  public NullTaggedResponse ( int code, int version )
  {
    super ( code, version );
  }
}
