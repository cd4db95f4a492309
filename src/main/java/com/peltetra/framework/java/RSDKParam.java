/*
 * Pairs a value with the exact parameter type that RSDKBase.invoke uses to look up the plugin
 * method.
 */
package com.peltetra.framework.java;

/**
 * One argument for a plugin function called by name; the function is looked up with the
 * argument's own type (String or int).
 */
public class RSDKParam {

    private final Class<?> type;
    private final Object value;

    public RSDKParam(String value) {
        this.type = String.class;
        this.value = value;
    }

    /**
     * Uses int.class, not Integer.class, so only a primitive int parameter matches; invoke unboxes
     * the stored Integer.
     */
    public RSDKParam(int value) {
        this.type = int.class;
        this.value = value;
    }

    Class<?> getType() {
        return type;
    }

    Object getValue() {
        return value;
    }
}
