/*
 * Computes MD5 digests of UTF-8 strings and renders them as lowercase hex; RSAUtils uses this to
 * sign parameter strings.
 */
package com.dornebex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具：请求参数签名用
 */
public class MD5 {

    /**
     * 取字符串(UTF-8)的MD5值
     *
     * @param str 原文，null 按空串处理
     * @return 32位小写十六进制
     */
    public static String getMD5(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this case is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 摘要的32位小写十六进制
     */
    public static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The mask stops negative bytes from sign-extending, so -1 prints as "ff", and %02x
            // pads 10 to "0a"; 16 bytes therefore give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
