// Stands in for xUtils' HttpException (com.lidroid.xutils.exception): the error passed to request
// callbacks.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException() {
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
