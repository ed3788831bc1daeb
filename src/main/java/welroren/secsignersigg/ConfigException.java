/*
 * Configuration error type that only passes a message and an optional cause on to
 * ConfigBaseException.
 */
package welroren.secsignersigg;

public class ConfigException extends ConfigBaseException {

	private static final long serialVersionUID = -5679711328434808825L;

	public ConfigException(String pMessage) {
		super(pMessage);
	}

	public ConfigException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}

}
