/*
 * Stores version-code strings in a private SharedPreferences file. A lazily created singleton
 * opens the file once and keeps one editor for writes. The version code is read under one key, and
 * the cached version code is written and read under a second key.
 */
package com.ixlelor.bluecollarloan.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlelor.bluecollarloan.base.BaseApp;

public class VersionCodeStore {

    private String configName;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String configKey;
    private String cacheKey;

    /**
     * The names are set before initPreferences runs, because that method opens the file by
     * configName.
     */
    VersionCodeStore() {
        configName = "VersionCodeConfig";
        configKey = "VERSION_CODE_CONFIG_STR";
        cacheKey = "VERSION_CODE_CONFIG_CACHE_STR";

        initPreferences();
    }

    private static VersionCodeStore instance;

    /**
     * The null check runs outside and again inside the class lock, so concurrent first callers
     * don't each build a store.
     */
    public static VersionCodeStore getInstance() {
        if(instance == null){
            synchronized (VersionCodeStore.class){
                if(instance == null){
                    instance = new VersionCodeStore();
                }
            }
        }
        return instance;
    }

    private void initPreferences(){
        // Needs BaseApp's instance to exist already, since its context opens the preferences file.
        this.preferences = BaseApp.getInstance().getSharedPreferences(configName, Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public String getVersionCode(){
        // Returns an empty string when the key has never been written.
        return this.preferences.getString(this.configKey, "");
    }

    public void setCachedVersionCode(String versionCode){
        // apply() updates memory at once and writes to disk in the background, so a read straight
        // after sees the new value.
        this.editor.putString(this.cacheKey, versionCode).apply();
    }

    public String getCachedVersionCode(){
        return this.preferences.getString(this.cacheKey, "");
    }

}
