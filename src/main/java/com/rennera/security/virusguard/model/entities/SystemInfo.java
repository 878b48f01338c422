/*
 * One system-level finding, classified by a TYPE_ code and carrying a title and an explanation.
 * Only the four-argument constructor sets path; otherwise it stays an empty string.
 */
package com.rennera.security.virusguard.model.entities;

public class SystemInfo extends Entity {

    public static final int TYPE_UNKNOW_SOURCES = 1;
    public static final int TYPE_DEVELOPERS_SETTINGS = 2;
    public static final int TYPE_FILE_APK = 3;
    public static final int TYPE_FILE_SCRIPT = 4;

    public int type;
    public String title = "";
    public String explain = "";
    public String path = "";


    public SystemInfo(int type, String title, String explain) {
        this.type = type;
        this.title = title;
        this.explain = explain;
    }

    public SystemInfo(int type, String title, String explain, String path) {
        this.type = type;
        this.title = title;
        this.explain = explain;
        this.path = path;
    }
}
