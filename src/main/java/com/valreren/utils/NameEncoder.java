package com.valreren.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a URL into a cache file name: the hex digits of its SHA-1, so any URL gives a valid name
 * of the same length, and the same URL always the same name.
 */
public final class NameEncoder {

    private static final byte[] HEX = "0123456789abcdef".getBytes();

    public static byte[] encode(byte[] data) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected.
            throw new IllegalStateException(e);
        }
        // Two hex digits per byte: SHA-1's 20 bytes give a 40-character name.
        byte[] name = new byte[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // The mask drops the sign bits a negative byte brings; 0xA7 >> 4 is -6, and & 0xf
            // makes it 10, 'a'.
            name[2 * i] = HEX[(digest[i] >> 4) & 0xf];
            name[2 * i + 1] = HEX[digest[i] & 0xf];
        }
        return name;
    }
}
