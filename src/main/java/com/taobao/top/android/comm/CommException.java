/*
 * An unchecked wrapper, so a cause can pass through code that declares no exceptions.
 */
package com.taobao.top.android.comm;

/**
 * 事件处理中的异常
 */
public class CommException extends RuntimeException {

    public CommException(Throwable cause) {
        super(cause);
    }
}
