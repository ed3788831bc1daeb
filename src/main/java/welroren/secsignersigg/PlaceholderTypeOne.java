/*
 * Declares an empty public class with no members besides the implicit constructor.
 */
package welroren.secsignersigg;

public class PlaceholderTypeOne
{
}
