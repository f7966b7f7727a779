/*
 * Unchecked exception that carries a numeric result code alongside its message.
 */
package center.tech.zlsg.common.model;

public class ResultException extends RuntimeException {

    private final int code;

    public ResultException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
