/*
 * Builds a JSON-RPC 2.0 request for Gson to serialize. The version is fixed and the method is set
 * once at construction, while id and params can be set later.
 */
package com.lannoren.appmakerstorenative.data.entity.rpc;

import java.util.HashMap;

/**
 * A JSON-RPC 2.0 call: the method, its named params and the id the response echoes.
 */
public class JsonRpcRequest {
    private final String jsonrpc = "2.0";
    private final String method;
    /**
     * 0 until setId is called.
     */
    private int id;
    /**
     * Stays null unless setParams is called, and Gson then leaves params out of the JSON.
     */
    private HashMap<String, String> params;

    public JsonRpcRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
