/*
 * Unchecked exception that carries a status code string, an optional second code, and either a
 * message or a cause. The two-argument constructors leave optionCode null, so getOptionCode
 * returns null unless a three-argument form was used.
 */
package tw.rallafen.project.rtbaseframework.reactives;

public class ApiCodeException extends RuntimeException {
    private String code;
    private String optionCode;

    public ApiCodeException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ApiCodeException(String code, Throwable cause) {
        // With RuntimeException(Throwable), the message becomes the cause's toString, or null if
        // the cause is null.
        super(cause);
        this.code = code;
    }

    // optionCode extra parameter

    public ApiCodeException(String code, String message, String optionCode) {
        super(message);
        this.code = code;
        this.optionCode = optionCode;
    }

    public ApiCodeException(String code, Throwable cause, String optionCode) {
        super(cause);
        this.code = code;
        this.optionCode = optionCode;
    }

    public String getStatusCode() {
        return code;
    }

    public String getOptionCode() {
        return optionCode;
    }
}
