/*
 * Restricts an EditText to a non-negative decimal no larger than maxValue, with at most one dot
 * and no typing after the dot once it exists. Android calls filter for each edit. Returning an
 * empty string drops the typed text, returning the replaced span of dest leaves the field
 * unchanged, and returning the source accepts it.
 */
package com.daltalix.tenstherapy.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * EditText限制只能输入浮点型数字
 */
public class NumberInputFilter implements InputFilter {

    Pattern pattern;

    private int  maxValue = 120;

    /**
     * 需要传入的最大数字
     * @param maxValue
     */
    public NumberInputFilter(int  maxValue){
        this.maxValue = maxValue;
        // Matches digits with at most one dot among them; the empty string also matches.
        pattern= Pattern.compile("[0-9]*\\.?[0-9]*");
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String sourceText = source.toString();
        String destText = dest.toString();

        ///验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        ///验证输入
        Matcher matcher = pattern.matcher(source);


        if (destText.contains(".")) {

            if (!matcher.matches()) {
                return "";
            }


            //过滤多个小数点
            if (sourceText.contains(".")) {
                return "";
            }

            int index = destText.indexOf(".");
            // length is positive when the edit ends after the dot. With dest 12.5 and the cursor
            // at its end, index is 2 and dend is 4, so the edit is refused. Typing just before the
            // dot gives 0 and goes on to the size check.
            int length = dend - index;
            //已经输入小数点的情况下，不能在小数点之后输入
            if (length > 0) {
                return dest.subSequence(dstart, dend);
            }
        } else {//没有.的情况下，判断 .出现的位置，不能是第一个字符就好了
            if (!matcher.matches()) {
                return "";
            }

            //如果输入的第一位是小数点或0，则重置为空
            if(("0".equals(sourceText)|| ".".equals(sourceText)) && dend - dstart == destText.length()){
                return "";
            }
        }
        //验证输入数值的大小
        double sumText = Double.parseDouble(destText.substring(0, dstart) + sourceText + destText.substring(dend));
        if (sumText > maxValue) {
            return dest.subSequence(dstart, dend);
        }
        return sourceText;
    }


}
