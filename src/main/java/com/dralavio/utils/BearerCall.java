package com.dralavio.utils;

/**
 * Result of an authenticated POST (ConnectionUtils.doSecurePost): the answer's body. The bearer
 * token of the answer is kept by BaseAPI.
 */
public class BearerCall {

    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
