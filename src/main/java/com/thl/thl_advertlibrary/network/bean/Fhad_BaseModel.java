/*
 * Mirrors the server's JSON envelope of code, msg and data; only data has a getter here.
 */
package com.thl.thl_advertlibrary.network.bean;

/**
 * The advert server's answer: its code, message and data.
 */
public class Fhad_BaseModel<T> {
    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }
}
