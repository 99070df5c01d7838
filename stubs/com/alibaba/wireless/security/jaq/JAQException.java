// Stand-in for the JAQ security SDK's JAQException (com.alibaba.wireless.security.jaq): a failed
// set-up or signing, with an error code.
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {

    private final int errorCode;

    public JAQException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
