// Stand-in for the platform's KDBizException: a business error with the ErrorCode's message and its cause.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(Throwable cause, ErrorCode errorCode) {
        super(errorCode == null ? null : errorCode.getMessage(), cause);
    }

    public KDBizException(String message) {
        super(message);
    }
}
