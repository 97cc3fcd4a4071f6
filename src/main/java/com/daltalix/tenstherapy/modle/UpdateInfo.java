/*
 * Field-only holder for release details per platform: version numbers and names, a forced-update
 * flag, release notes, a download URL and timestamps.
 */
package com.daltalix.tenstherapy.modle;

public class UpdateInfo {

    public String androidName;
    public int forcedUpdate;
    public int androidNum;
    public int appType;
    public long updateTime;
    public String createDate;
    public String downUrl;
    public String enAndroidRemarks;
    public int iosNum;
    public String iosName;
    public String androidRemarks;
    public String iosRemarks;
}
