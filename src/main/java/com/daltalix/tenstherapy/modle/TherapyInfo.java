/*
 * Serializable record of one therapy session: start and end timestamps, owner and one length per
 * stimulation mode. DevicePopupWindow.disconnectDevice builds it from a device's counters, then
 * stores it locally and sends it to the server. getAllTime sums the five lengths, and getMinute
 * and getAllTimeValue turn counts into display text.
 */
package com.daltalix.tenstherapy.modle;

import java.io.Serializable;

public class TherapyInfo implements Serializable {

    public long startTime;
    public long endTime;
    public long id;
    public long userId;
    public int comprehensiveLength;
    public int acupunctureLength;
    public int beatLength;
    public int scrapingLength;
    public int massageLength;

    public TherapyInfo() {
    }

    /**
     * The five lengths come in order of modes 0 to 4, matching how disconnectDevice copies
     * modeTime1 to modeTime5 through the setters.
     */
    public TherapyInfo(long startTime, long endTime, long id, long userId, int comprehensiveLength, int acupunctureLength, int beatLength, int scrapingLength, int massageLength) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.id = id;
        this.userId = userId;
        this.comprehensiveLength = comprehensiveLength;
        this.acupunctureLength = acupunctureLength;
        this.beatLength = beatLength;
        this.scrapingLength = scrapingLength;
        this.massageLength = massageLength;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getComprehensiveLength() {
        return comprehensiveLength;
    }

    public void setComprehensiveLength(int comprehensiveLength) {
        this.comprehensiveLength = comprehensiveLength;
    }

    public int getAcupunctureLength() {
        return acupunctureLength;
    }

    public void setAcupunctureLength(int acupunctureLength) {
        this.acupunctureLength = acupunctureLength;
    }

    public int getBeatLength() {
        return beatLength;
    }

    public void setBeatLength(int beatLength) {
        this.beatLength = beatLength;
    }

    public int getScrapingLength() {
        return scrapingLength;
    }

    public void setScrapingLength(int scrapingLength) {
        this.scrapingLength = scrapingLength;
    }

    public int getMassageLength() {
        return massageLength;
    }

    public void setMassageLength(int massageLength) {
        this.massageLength = massageLength;
    }

    /**
     * Total of all five mode lengths. This is the value getAllTimeValue formats.
     */
    public int getAllTime() {
        return comprehensiveLength + acupunctureLength + beatLength + scrapingLength + massageLength;
    }

    /**
     * Splits a count of seconds into whole minutes and leftover seconds, and drops a zero
     * remainder: 45 gives "45s", 125 gives "2min5s" and 120 gives "2min". Negative input takes the
     * first branch unchanged.
     */
    public String getMinute(int seconds) {
        if (seconds < 60) {
            return seconds + "s";
        } else {
            if ((seconds % 60) > 0) {
                return (seconds / 60) + "min" + (seconds % 60) + "s";
            } else {
                return (seconds / 60) + "min";
            }
        }
    }

    /**
     * Below 60 the total is returned as it is; otherwise only the whole sixtieths are kept, with
     * the remainder truncated and no unit added: 45 gives "45" and 150 gives "2".
     */
    public String getAllTimeValue() {
        if (getAllTime() < 60) {
            return "" + getAllTime();
        } else {
            return "" + getAllTime() / 60;
        }
    }
}
