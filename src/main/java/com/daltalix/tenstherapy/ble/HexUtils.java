/*
 * Turns a byte array into lowercase hex text with two digits per byte and no separators.
 */
package com.daltalix.tenstherapy.ble;

/**
 * 十六进制数据帮助类
 */
public class HexUtils {
    /**
     * 字节数组转十六进制字符串
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                // Masking with 0xFF maps a negative byte into 0–255, so -1 becomes "ff". 0x0A
                // gives "a", which is padded to "0a".
                String hex = Integer.toHexString(data[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex).append("");
            }
            return sb.toString();
        }
        // Null or empty input gives null, not an empty string.
        return null;
    }
}
