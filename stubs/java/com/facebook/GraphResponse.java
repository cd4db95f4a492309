// Stand-in for the Facebook SDK (GraphResponse), not the real library.
package com.facebook;

public class GraphResponse {
    /**
     * Only an error text in this stub, without the SDK's getError().
     */
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return error == null ? "GraphResponse{ok}" : "GraphResponse{error: " + error + "}";
    }
}
