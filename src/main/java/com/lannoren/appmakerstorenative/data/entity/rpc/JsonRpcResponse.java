package com.lannoren.appmakerstorenative.data.entity.rpc;

import com.google.gson.JsonElement;

/**
 * A JSON-RPC 2.0 answer: the id of the call, and either its result or an error.
 */
public class JsonRpcResponse {
    private int id;
    /**
     * Kept as raw JSON, since the shape of the result depends on the method called.
     */
    private JsonElement result;
    /**
     * Under JSON-RPC 2.0 an answer has a result or an error, never both.
     */
    private Error error;

    public int getId() {
        return id;
    }

    public JsonElement getResult() {
        return result;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        /**
         * 0 when the error has no "code" key.
         */
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
