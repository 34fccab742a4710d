/*
 * Builds the comma-separated, signed parameter strings sent with requests. Each public method
 * collects values in a fixed order through append, which URL-encodes every value and, for the
 * sensitive group when asked, first RSA-encrypts it with the embedded public key. sign then joins
 * the list with commas and appends the MD5 of the joined text plus SIGN_KEY.
 */
package com.dornebex.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * 请求参数串工具：值逐个URL编码后用","连接，末尾追加签名。
 * 账号密码等敏感值可先用SDK公钥RSA加密(RSA/ECB/PKCS1Padding)，再Base64(不换行)。
 */
public class RSAUtils {

    /**
     * The key is appended before hashing but never included in the output, yet the signature
     * depends on it.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** SDK公钥(X.509, Base64)，对应私钥只在服务端 */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxatwszUETz0ItsvXXW6wz1ekXxIom3Fk9pZIy2+MJYB4DfBLTfptD5iZmYSUp2eVAWeaZQpp6QtfCxB/qNPohQ+4ZmTZKwBsCQlOtenfa603KH/ujv3U0gCa13u1nORQNh3BB4vKsesk5g3Qy9r4yBFXUI4oKWkvQ82MoPRabVAATWI2k6oQl6kC+R4cvAqr0v3GOfk816s1echC66s7Olx2dEYYDkEP45PrHifLm7X7gZj/S3ywmx8Bx1BMGNb8c6ssrgkpxT/e1bcFIIqq3TQvsK4SO1te7kkdDG2qc7jFovCeyYj+ouBtU3ed4d0oDeKmcZSF0uFcywHmlop+ZQIDAQAB";

    /**
     * 登录、注册等参数：a 的值，然后 b 的值(encrypt 时逐个RSA加密)，然后 c 的值
     *
     * @param a       明文值，可为null
     * @param b       敏感值，可为null
     * @param c       明文值，可为null
     * @param encrypt b 是否加密
     */
    public static String getRegisterAndLoginParams(String[] a, String[] b, String[] c, boolean encrypt) {
        List<String> list = new ArrayList<>();
        append(list, a, false);
        // Values land in a, b, c order, and the signature covers exactly that sequence.
        append(list, b, encrypt);
        append(list, c, false);
        return sign(list);
    }

    /**
     * 手机注册设置密码参数：b(encrypt 时加密)，c，最后是验证手机得到的token
     */
    public static String getPhoneRegistParams(String[] b, String[] c, String token, boolean encrypt) {
        List<String> list = new ArrayList<>();
        append(list, b, encrypt);
        append(list, c, false);
        // The token is never encrypted, even when encrypt is true.
        append(list, new String[]{token}, false);
        return sign(list);
    }

    /**
     * 普通参数：原值URL编码后签名
     */
    public static String getDecodeParams(String[] values) {
        List<String> list = new ArrayList<>();
        append(list, values, false);
        return sign(list);
    }

    private static void append(List<String> list, String[] values, boolean encrypt) {
        if (values == null) {
            return;
        }
        for (String value : values) {
            // Because encryption happens first, the Base64 text, which can contain '+', '/' and
            // '=', is what gets URL-encoded.
            list.add(Utils.toURLEncoded(encrypt ? encrypt(value) : value));
        }
    }

    private static String sign(List<String> values) {
        String joined = TextUtils.join(",", values);
        // For example, values ["a","b"] give "a,b," followed by MD5("a,b" + SIGN_KEY); an empty
        // list gives "," followed by the MD5 of SIGN_KEY alone.
        return joined + "," + MD5.getMD5(joined + SIGN_KEY);
    }

    /**
     * 用SDK公钥加密，结果Base64(NO_WRAP)
     */
    private static String encrypt(String value) {
        try {
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding is randomized, so the same value encrypts differently on each call,
            // which changes the signature too; null is encrypted as the empty string.
            byte[] data = cipher.doFinal((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a key that won't parse or input too long for the key, surfaces
            // as an unchecked IllegalStateException.
            throw new IllegalStateException("RSA encrypt failed", e);
        }
    }
}
