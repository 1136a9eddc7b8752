/*
 * Hashes the UTF-8 bytes of a text with SHA-1 and writes the 20-byte digest as two hex digits per
 * byte.
 */
package com.valviria.bx.prasadiklib;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a text as 40 lower-case hex digits, e.g. "abc" gives
 * "a9993e364706816aba3e25717850c26c9cd0d89d".
 */
public class SimpleSHA1 {

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest myDigest = MessageDigest.getInstance("SHA-1");
        byte[] myHash = myDigest.digest(text.getBytes("UTF-8"));
        StringBuilder myHex = new StringBuilder();
        for (byte myByte : myHash) {
            // The & 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as ff.
            myHex.append(String.format("%02x", myByte & 0xff));
        }
        return myHex.toString();
    }
}
