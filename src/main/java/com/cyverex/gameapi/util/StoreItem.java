/*
 * Wraps the game's JSON description of one purchase and reads each field by key with optString. A
 * missing key, or a null object given to the constructor, gives "" instead of null. Non-string
 * values come back as text, so a goldnum of 60 reads as "60". The order starts as "" and is
 * changed only through setOrder.
 */
package com.cyverex.gameapi.util;

import org.json.JSONObject;

/**
 * One purchase as the game describes it, e.g. {"id":"gold_60","name":"60 Gold","price":"0.99",
 * "currency":"USD","goldnum":"60","zoneid":"1","gameid":"r9","username":"Ann","pid":"123",
 * "userlv":"10","viplv":"0","thirdpay":"","pay_pluginid":""}. Missing keys read as "".
 */
public class StoreItem {

    private final JSONObject data;
    /**
     * Mutable, unlike data; it stays "" until setOrder is called, and setOrder turns null into "".
     */
    private String order = "";

    public StoreItem(JSONObject data) {
        // A null object is replaced by an empty one, so every getter returns "" instead of
        // throwing.
        this.data = data != null ? data : new JSONObject();
    }

    public String getID() { return data.optString("id"); }
    public String getName() { return data.optString("name"); }
    public String getTotalPrice() { return data.optString("price"); }
    public String getCurrency() { return data.optString("currency"); }
    public String getGoldNum() { return data.optString("goldnum"); }
    public String getZoneID() { return data.optString("zoneid"); }
    public String getGameID() { return data.optString("gameid"); }
    public String getUserName() { return data.optString("username"); }
    public String getPlatformUID() { return data.optString("pid"); }
    public String getUserLv() { return data.optString("userlv"); }
    public String getUserVIPLv() { return data.optString("viplv"); }
    public String getThirdPay() { return data.optString("thirdpay"); }
    public String getPayPluginId() { return data.optString("pay_pluginid"); }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order != null ? order : "";
    }
}
