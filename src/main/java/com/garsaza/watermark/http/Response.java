/*
 * Callback types for request results: Listener receives a typed value, and ErrorListener receives
 * only a message string.
 */
package com.garsaza.watermark.http;

/**
 * Title: Response
 * Description: 监听响应
 */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(String msg);
    }
}
