/*
 * A checked exception that carries a numeric error code beside its message. The broker login reads
 * getErrorCode() to decide between retrying and reporting.
 */
package welroren.secsignersigg;

public class SamlException extends Exception {

    private int errorCode;

    public SamlException(String message, int errorCode) {
        super(message);
        this.setErrorCode(errorCode);
    }

    public SamlException(String message, int errorCode, Exception cause) {
        super(message, cause);
        this.setErrorCode(errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
