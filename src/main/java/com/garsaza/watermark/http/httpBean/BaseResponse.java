package com.garsaza.watermark.http.httpBean;

/**
 * The server's envelope: {"code": 200, "message": "...", "data": {...}}. 200 is success; the
 * interceptors have already decrypted data and made the HTTP status equal to code.
 */
public class BaseResponse<T> {
    private int code;
    private int status;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
