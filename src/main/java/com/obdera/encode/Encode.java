/*
 * Encodefile4self and Decodefile transform a whole file in place, while EncodeServer uses
 * mediaLength and decrypterAt to read any slice of an encrypted file without changing it. Every
 * path uses readTrailer to tell encrypted from plain by the mark at the end. The AES key is a
 * SHA-256 hash of the device key, and check confirms it before any byte is touched. cipherAt
 * positions AES-CTR at any byte offset, which is what lets ranges start mid-file.
 */
package com.obdera.encode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地媒体文件的本机加密：文件原地加密，密钥为本机的设备密钥，拷到别的设备上无法播放。
 * <p>
 * An encrypted file holds the media bytes AES-CTR encrypted in place (same length, so any byte
 * range can be decrypted on its own, as EncodeServer does for seeking), followed by a trailer
 * of 32 bytes: the 16-byte IV, an 8-byte check of the key and the 8-byte mark "OBDENC01".
 * <p>
 * isEncode: 0 plain file, 1 encrypted file, -1 no local file (a missing file or an http URL).
 * Encodefile4self and Decodefile: 0 done, 1 nothing to do (already encrypted / not encrypted),
 * -1 no local file, -2 no key, -3 wrong key, -4 read or write error.
 */
public class Encode {

    /**
     * 16-byte IV + 8-byte key check + 8-byte mark = 32.
     */
    static final int TRAILER_LENGTH = 32;
    private static final byte[] MARK = "OBDENC01".getBytes(StandardCharsets.US_ASCII);
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Opens the file read-only and looks only at its last 32 bytes. A file shorter than 32 bytes
     * is plain (0), and an I/O failure is reported like a missing file (-1).
     */
    public static int isEncode(String filePath) {
        File file = toFile(filePath);
        if (file == null) {
            return -1;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                return readTrailer(raf) != null ? 1 : 0;
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * 用设备密钥原地加密文件
     */
    public static int Encodefile4self(String filePath, String deviceKey) {
        File file = toFile(filePath);
        if (file == null) {
            return -1;
        }
        if (deviceKey == null || deviceKey.length() == 0) {
            return -2;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // An already encrypted file returns 1 without any write, so a second call never
                // encrypts twice.
                if (readTrailer(raf) != null) {
                    return 1;
                }
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                SecretKeySpec key = deriveKey(deviceKey);
                // Taken before the trailer is appended, so crypt covers exactly the media bytes.
                long length = raf.length();
                crypt(raf, length, cipherAt(key, iv, 0));
                // The trailer goes on only after all bytes are encrypted. If crypt throws, the
                // result is -4, and the partly transformed file still has no trailer and reads as
                // plain.
                raf.seek(length);
                raf.write(iv);
                raf.write(check(key, iv));
                raf.write(MARK);
                return 0;
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -4;
        }
    }

    /**
     * 用设备密钥原地解密文件（Encodefile4self的逆操作）
     */
    public static int Decodefile(String filePath, String deviceKey) {
        File file = toFile(filePath);
        if (file == null) {
            return -1;
        }
        if (deviceKey == null || deviceKey.length() == 0) {
            return -2;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                byte[] trailer = readTrailer(raf);
                if (trailer == null) {
                    return 1;
                }
                byte[] iv = Arrays.copyOfRange(trailer, 0, 16);
                SecretKeySpec key = deriveKey(deviceKey);
                // The key is checked before any byte changes, so a wrong key (-3) leaves the file
                // intact.
                if (!Arrays.equals(check(key, iv), Arrays.copyOfRange(trailer, 16, 24))) {
                    return -3;
                }
                long length = raf.length() - TRAILER_LENGTH;
                // CTR decryption is the same keystream XOR as encryption, so an ENCRYPT_MODE
                // cipher from cipherAt undoes Encodefile4self.
                crypt(raf, length, cipherAt(key, iv, 0));
                // The trailer is cut off only after every media byte is decrypted, so the IV stays
                // in the file until then.
                raf.setLength(length);
                return 0;
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -4;
        }
    }

    /**
     * Length of the media bytes of an open file: the trailer of an encrypted file is not part of
     * them.
     */
    static long mediaLength(RandomAccessFile raf) throws IOException {
        // Example: an encrypted file of 1,000,032 bytes gives 1,000,000; a plain file gives its
        // full length.
        return readTrailer(raf) != null ? raf.length() - TRAILER_LENGTH : raf.length();
    }

    /**
     * A cipher that decrypts the media bytes of an encrypted file from offset on; null for a plain
     * file. Throws GeneralSecurityException when the key is not the one the file was encrypted
     * with.
     */
    static Cipher decrypterAt(RandomAccessFile raf, String deviceKey, long offset)
            throws IOException, GeneralSecurityException {
        byte[] trailer = readTrailer(raf);
        if (trailer == null) {
            return null;
        }
        byte[] iv = Arrays.copyOfRange(trailer, 0, 16);
        SecretKeySpec key = deriveKey(deviceKey == null ? "" : deviceKey);
        if (!Arrays.equals(check(key, iv), Arrays.copyOfRange(trailer, 16, 24))) {
            throw new GeneralSecurityException("wrong key");
        }
        return cipherAt(key, iv, offset);
    }

    /**
     * Returns null for null, for empty, for anything containing "://" and for anything that is not
     * a regular file; callers turn null into -1.
     */
    private static File toFile(String filePath) {
        if (filePath == null || filePath.length() == 0 || filePath.contains("://")) {
            return null;
        }
        File file = new File(filePath);
        return file.isFile() ? file : null;
    }

    /** IV, key check and mark (24 bytes), or null when the file has no trailer. */
    private static byte[] readTrailer(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        if (length < TRAILER_LENGTH) {
            return null;
        }
        byte[] trailer = new byte[TRAILER_LENGTH];
        // Moves the file pointer into the trailer region; every caller seeks again before reading
        // or writing media bytes.
        raf.seek(length - TRAILER_LENGTH);
        raf.readFully(trailer);
        if (!Arrays.equals(Arrays.copyOfRange(trailer, 24, TRAILER_LENGTH), MARK)) {
            return null;
        }
        return Arrays.copyOfRange(trailer, 0, 24);
    }

    private static SecretKeySpec deriveKey(String deviceKey) throws GeneralSecurityException {
        // SHA-256 gives 32 bytes, so the AES key is 256-bit, and the same device key always yields
        // the same AES key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                deviceKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    /**
     * The first 8 bytes of SHA-256 over the key bytes followed by the IV; mixing in the IV makes
     * the stored check differ per file.
     */
    private static byte[] check(SecretKeySpec key, byte[] iv) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(key.getEncoded());
        digest.update(iv);
        return Arrays.copyOf(digest.digest(), 8);
    }

    /** AES-CTR positioned at a byte offset: the counter is the IV plus the block number. */
    private static Cipher cipherAt(SecretKeySpec key, byte[] iv, long offset)
            throws GeneralSecurityException {
        byte[] counter = iv.clone();
        long block = offset / 16;
        // Adds the block number to the IV as a big-endian 128-bit number, starting at the last
        // byte and carrying. Example: offset 1000 is block 62 (0x3E); a last IV byte 0xF0 becomes
        // 0x2E, and the carry 1 is added to byte 14, after which the loop stops unless that
        // overflows too.
        for (int i = 15; i >= 0 && block != 0; i--) {
            long sum = (counter[i] & 0xff) + (block & 0xff);
            counter[i] = (byte) sum;
            block = (block >>> 8) + (sum >>> 8);
        }
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(counter));
        // The rest of the offset lies inside a block. For offset 1000, 8 zero bytes are run
        // through and their output dropped, so the next update uses the keystream for byte 1000.
        int skip = (int) (offset % 16);
        if (skip > 0) {
            cipher.update(new byte[skip]);
        }
        return cipher;
    }

    /** Runs the first length bytes of the file through the cipher, in place. */
    private static void crypt(RandomAccessFile raf, long length, Cipher cipher)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long position = 0;
        while (position < length) {
            int count = (int) Math.min(buffer.length, length - position);
            // Seeks before the read and again before the write, because readFully moves the
            // pointer past the bytes just read.
            raf.seek(position);
            raf.readFully(buffer, 0, count);
            byte[] out = cipher.update(buffer, 0, count);
            raf.seek(position);
            raf.write(out);
            position += count;
        }
    }
}
