/*
 * A small replacement of xUtils 2 (com.lidroid.xutils): the failure of an HTTP request.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
