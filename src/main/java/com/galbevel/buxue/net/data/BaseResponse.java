package com.galbevel.buxue.net.data;

/**
 * The server's reply around every payload: code 0 is success, and data holds the payload.
 */
public class BaseResponse<T> {
    /**
     * Gson fills the fields directly; with no setters, the reply is read-only here.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
