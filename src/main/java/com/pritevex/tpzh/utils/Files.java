/*
 * Checks a file against an expected checksum. verifyFile streams the file through the
 * MessageDigest named by a VerifierType, writes the digest as lower-case hex and compares that
 * with the expected string.
 */
package com.pritevex.tpzh.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File checksum checks.
 */
public class Files {

    public enum VerifierType {
        md5("MD5");

        private final String algorithm;

        VerifierType(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    /**
     * True when the file's digest equals the expected hex string, ignoring case.
     */
    public static boolean verifyFile(File file, String expectedHex, VerifierType type) {
        // A missing argument, or a path that is not a regular file, gives false instead of an
        // exception. Read errors and unknown algorithms further down also give false.
        if (file == null || !file.isFile() || expectedHex == null || type == null) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(type.algorithm);
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" and not as a
                // sign-extended value. %02x keeps the leading zero, so 10 prints as "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            // The expected value is trimmed and compared without regard to case, so upper-case hex
            // with surrounding spaces still matches.
            return hex.toString().equalsIgnoreCase(expectedHex.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
