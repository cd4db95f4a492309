/*
 * Carries the game role's details as public string fields, each starting as "" so a field the game
 * never sets reads as empty, not null.
 */
package com.peltetra.framework;

/**
 * The game role as the service reports it to the user plugin.
 */
public class GameUserInfo {
    public String platformUserID = "";
    public String isPayUser = "";
    public String gameUserID = "";
    public String zoneID = "";
    public String gameUserName = "";
    public String zoneName = "";
    public String backday = "";
    public String inGuide = "";
    public String isNew = "";
    public String level = "";
    public String logType = "";
    public String extData = "";
    public String registTime = "";

    @Override
    public String toString() {
        // Lists only the id, zone, name, level, log type and new-role fields; the other fields
        // never appear in logs.
        return "GameUserInfo{gameUserID=" + gameUserID + ", zoneID=" + zoneID + ", gameUserName="
                + gameUserName + ", level=" + level + ", logType=" + logType + ", isNew=" + isNew + "}";
    }
}
