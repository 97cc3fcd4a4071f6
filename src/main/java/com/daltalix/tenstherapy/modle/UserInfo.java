/*
 * Serializable user profile with identity, contact, login and pregnancy fields, paired getters and
 * setters, and a few derived checks. The three is-checks require sex 2 and then test
 * pregnancyStatus. pregnancyState turns the status into a localized label through the app context.
 * getPregnantDays counts whole days left until the expected date.
 */
package com.daltalix.tenstherapy.modle;

import android.text.TextUtils;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.DateUtils;
import com.daltalix.tenstherapy.util.DensityUtil;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public long parentId;
    public long id;
    public String createDate;
    public String angelId;
    public int sex;
    public String idCard;
    public String nickName;
    public float height;
    public int age;
    public String birthday;
    public long country;
    public String mobile;
    public String mailbox;
    public String passWord;
    public String passWordAg;
    public String headPortrait;
    public boolean loginOut;

    public int pregnancyStatus;   //怀孕状态
    public String registerTime;  //注册时间
    public String expectedDate;    //预产期
    public String lastMenstruation;      //末次月经

    public UserInfo() {

    }

    /**
     * The parameter order differs from the field order: headPortrait and registerTime come before
     * passWordAg, and pregnancyStatus, expectedDate, lastMenstruation and loginOut close the list,
     * so positional callers must follow this signature.
     */
    public UserInfo(long parentId, long id, String createDate, String angelId, int sex, String idCard, String nickName, float height, int age, String birthday, long country, String mobile, String mailbox, String passWord, String headPortrait, String registerTime, String passWordAg, int pregnancyStatus, String expectedDate, String lastMenstruation, boolean loginOut) {
        this.parentId = parentId;
        this.id = id;
        this.createDate = createDate;
        this.angelId = angelId;
        this.sex = sex;
        this.idCard = idCard;
        this.nickName = nickName;
        this.height = height;
        this.age = age;
        this.birthday = birthday;
        this.country = country;
        this.mobile = mobile;
        this.mailbox = mailbox;
        this.passWord = passWord;
        this.headPortrait = headPortrait;
        this.registerTime = registerTime;
        this.passWordAg = passWordAg;
        this.pregnancyStatus = pregnancyStatus;
        this.expectedDate = expectedDate;
        this.lastMenstruation = lastMenstruation;
        this.loginOut = loginOut;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getAngelId() {
        return angelId;
    }

    public void setAngelId(String angelId) {
        this.angelId = angelId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public long getCountry() {
        return country;
    }

    public void setCountry(long country) {
        this.country = country;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getPassWordAg() {
        return passWordAg;
    }

    public void setPassWordAg(String passWordAg) {
        this.passWordAg = passWordAg;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public boolean getLoginOut() {
        return loginOut;
    }

    public void setLoginOut(boolean loginOut) {
        this.loginOut = loginOut;
    }

    public int getPregnancyStatus() {
        return pregnancyStatus;
    }

    public void setPregnancyStatus(int pregnancyStatus) {
        this.pregnancyStatus = pregnancyStatus;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }
    public String getExpectedDate() {
        return expectedDate;
    }

    public void setExpectedDate(String expectedDate) {
        this.expectedDate = expectedDate;
    }

    public String getLastMenstruation() {
        return lastMenstruation;
    }

    public void setLastMenstruation(String lastMenstruation) {
        this.lastMenstruation = lastMenstruation;
    }

    /**
     * 是否怀孕
     */
    public boolean isPregnancy() {
        // True only when sex is 2 and status is 1; any other sex value gives false whatever the
        // status.
        return sex == 2 && pregnancyStatus == 1;
    }

    /**
     * 是否刚生完孩子
     */
    public boolean isHaveBaby() {
        // Requires status 2 with sex 2, so it never overlaps isPregnancy, which tests status 1.
        return sex == 2 && pregnancyStatus == 2;
    }

    /**
     * 是否未怀孕
     */
    public boolean isUnPregnancy() {
        // Not the complement of isPregnancy: for sex 2 it is true for status 0, 2 or any value
        // other than 1, so it overlaps isHaveBaby; for any other sex both this and isPregnancy
        // return false.
        return sex == 2 && pregnancyStatus != 1;
    }
    /**
     * 怀孕状态
     */
    public String pregnancyState() {
        // Reads the pregnancy_state string array through the application context held by AppState
        // and indexes it with whatever DensityUtil.toStateIndex maps the status to; an index
        // outside the array throws ArrayIndexOutOfBoundsException.
        return AppState.getInstance().appContext.getResources().getStringArray(R.array.pregnancy_state)[DensityUtil.toStateIndex(pregnancyStatus)];

    }

    public int getPregnantDays() {
        // Computes only when an expected date is set, sex is not 1 and status is 1; otherwise it
        // returns 0. Unlike isPregnancy, this test is sex != 1, so a sex value other than 1 or 2
        // also passes.
        if (!TextUtils.isEmpty(expectedDate) && sex != 1 && pregnancyStatus == 1) {
            // Milliseconds from now until the parsed expected date; the value is negative once
            // that date has passed.
            long dur = DateUtils.parseDate(expectedDate) - System.currentTimeMillis();
            // Divides by 86,400,000 ms per day, which fits in an int, and truncates toward zero:
            // 2.9 days ahead gives 2, and half a day past gives 0.
            return (int) (dur / (1000 * 60 * 60 * 24));
        } else {
            return 0;
        }
    }

}
