package com.cyreren.auth;

/**
 * The answer of every PassiveAuth call: a result code (0 for success), a result message and
 * optional data.
 */
public class PassiveAuthResponse {

    private int resultCode;
    private String result;
    private String data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
