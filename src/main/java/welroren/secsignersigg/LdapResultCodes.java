package welroren.secsignersigg;

public class LdapResultCodes {
	/**
	 * Returns a human-readable representation of the result code.
	 * 
	 * @param resultCode is the result code
	 * @return a String describing the result code (never <code>null</code>).
	 */
	public static String describeResultCode(int resultCode) {
		// Only 49 gets a name. Other codes show just the number, e.g. "(32)".
		if (resultCode == 49)
			return "'invalid credentials' (49)";
		else
			return "(" + resultCode + ")";
		// ToDo: Implement the remaining constants from the standard.
	}
}
