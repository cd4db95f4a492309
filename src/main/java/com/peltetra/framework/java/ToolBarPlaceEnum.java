/*
 * One toolbar placement, carrying the int code 1 that getPlace returns.
 */
package com.peltetra.framework.java;

public enum ToolBarPlaceEnum {
    kToolBarTopBottomLeft(1);

    private final int place;

    ToolBarPlaceEnum(int place) {
        this.place = place;
    }

    public int getPlace() {
        return place;
    }
}
