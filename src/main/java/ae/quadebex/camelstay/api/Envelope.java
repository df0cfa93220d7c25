package ae.quadebex.camelstay.api;

/**
 * The form of every API answer: whether the call succeeded, whether this app version is still
 * accepted, a message and the data.
 */
public class Envelope<T> {

    private boolean isSuccess;
    private boolean isVersionOK;
    private String message;
    private T data;

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isVersionOK() {
        return isVersionOK;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
