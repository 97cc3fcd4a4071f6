/*
 * Holds the live state of one connected stimulator, keyed by its address;
 * DevicePopupWindow.updateDevice fills its countdown, mode, level and per-mode counters from each
 * parsed data message.
 */
package com.daltalix.tenstherapy.modle;

public class DeviceInfo {

    public String address;
    public String name;
    public long startTime;
    /**
     * Added to the minute the device reports before the countdown is stored and shown.
     */
    public int moreMinute = 0;
    public int minute = 15;
    public int second = 0;

    public int mode;//模式
    public int modeTime1;
    public int modeTime2;
    public int modeTime3;
    public int modeTime4;
    public int modeTime5;
    public int value;
    public String time;//时间
    public String state;
    public boolean error;
    public boolean saveData; //是否保存数据

    public DeviceInfo(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public int getAllTime() {
        return modeTime1 + modeTime2 + modeTime3 + modeTime4 + modeTime5;
    }
}
