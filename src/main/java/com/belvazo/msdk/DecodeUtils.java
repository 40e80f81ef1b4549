package com.belvazo.msdk;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecodeUtils {

    // 32位小写md5
    public static String Md5(String str) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            // Signum 1 keeps the number positive and %032x restores leading zeros, so the result
            // is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // json里的\\uXXXX转成文字
    public static String encodingtoStr(String str) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("" + (char) Integer.parseInt(m.group(1), 16)));
        }
        return m.appendTail(sb).toString();
    }
}
