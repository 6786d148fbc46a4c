/*
 * Hashing helpers that turn a string into UTF-8 bytes, run a JDK digest or HMAC-SHA256 over them,
 * and give back lowercase hex or raw bytes. Each method catches its own failures, logs a warning
 * and returns an empty string or empty array instead of throwing, so callers must treat empty
 * output as failure.
 */
package com.obterex.sdk.core.utils;

import android.text.TextUtils;

import com.obterex.sdk.core.log.FPLog;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class FPEncrypt {

    public static String md5(String toBeHashed) {
        // Null or empty input short-circuits to an empty string without touching MessageDigest.
        if (TextUtils.isEmpty(toBeHashed)) {
            return "";
        }
        String dst = "";
        try {
            dst = bytes2HexStr(
                    MessageDigest.getInstance("MD5").digest(toBeHashed.getBytes(FPIOUtil.UTF8_CHARSET)));
        } catch (Exception e) {
            FPLog.w("[FPEncrypt|md5] create md5 failed: " + toBeHashed, e);
        }
        return dst;
    }

    /**
     * @param algorithm the name of the algorithm requested.
     * @param input The type of input is {@link String}
     */
    public static String hash(String algorithm, String input) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // A null input throws inside the try, so it also ends as an empty string rather than
            // propagating.
            digest.update(input.getBytes(FPIOUtil.UTF8_CHARSET));
            result = bytes2HexStr(digest.digest());
        } catch (Exception e) {
            FPLog.w("[FPEncrypt|hash] calculate failure; algorithm: " + algorithm + " & input: " + input, e);
        }
        return result;
    }

    public static String bytes2HexStr(byte[] bytes) {
        String DIGITS = "0123456789abcdef";
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (byte b:bytes) {
            // Each byte becomes two characters, high nibble first; masking with 0xf after the
            // shift drops the sign bits that >> copies in for negative bytes, e.g. byte -1 (0xff)
            // gives "ff".
            stringBuilder.append(DIGITS.charAt(b >> 4 & 0xf));
            stringBuilder.append(DIGITS.charAt(b & 0xf));
        }
        return stringBuilder.toString();
    }

    public static byte[] hmacSHA256Bytes(String key, String input) {
        // Starts as a zero-length array so a failed key setup or MAC still returns a non-null
        // result.
        byte[] result = new byte[0];
        try {
            Mac sha256Mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(FPIOUtil.UTF8_CHARSET), "HmacSHA256");
            sha256Mac.init(secretKeySpec);
            result = sha256Mac.doFinal(input.getBytes(FPIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FPLog.w("[FPEncrypt|hmacSHA256Bytes] calculate failure: " + input, e);
        }
        return result;
    }
}
