/*
 * Holds the game's version, resource version and language as plain mutable strings, each starting
 * as "" rather than null, so reading one before its setter runs gives empty text.
 */
package com.dravorio.sdk;

/**
 * Game version, resource version and language (UnityBridge.setGameInfo).
 */
public class PZGameInfo {
    private String gameVersion = "";
    private String resVersion = "";
    private String gameLanguage = "";

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public String getGameLanguage() {
        return gameLanguage;
    }

    public void setGameLanguage(String gameLanguage) {
        this.gameLanguage = gameLanguage;
    }
}
