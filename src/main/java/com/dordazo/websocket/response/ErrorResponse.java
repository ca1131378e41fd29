package com.dordazo.websocket.response;

/**
 * 发送失败的结果：待发送的数据、错误码和原因。release() 后不再持有它们。
 */
public class ErrorResponse {
    private Object requestData;
    private int errorCode;
    private Throwable cause;

    public ErrorResponse(Object requestData, int errorCode, Throwable cause) {
        this.requestData = requestData;
        this.errorCode = errorCode;
        this.cause = cause;
    }

    public void release() {
        requestData = null;
        cause = null;
    }

    @Override
    public String toString() {
        return "ErrorResponse{errorCode=" + errorCode + ", requestData=" + requestData + ", cause=" + cause + "}";
    }
}
