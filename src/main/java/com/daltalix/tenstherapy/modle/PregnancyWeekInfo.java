/*
 * Field-only holder for one pregnancy week: a description, fetal size figures and an image
 * location.
 */
package com.daltalix.tenstherapy.modle;

public class PregnancyWeekInfo {

    public int week; //此周数
    public String weekDescription; //描述
    public String fetalWeight;   //胎儿体重
    public String fetalHeight;   //胎儿身长
    public String imageUrl;    //图片地址
    public String bothNeck;

}
