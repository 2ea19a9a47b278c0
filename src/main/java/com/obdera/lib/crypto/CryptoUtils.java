/*
 * Helpers built on the platform MessageDigest, Cipher and Base64: a hex MD5 digest, text
 * encryption paired with text and file decryption, and plain Base64 conversion. Every encrypt and
 * decrypt path goes through cipher(), which derives the AES key from the key string on each call,
 * so the same string always gives the same AES key. Encrypted bytes must come from encrypt,
 * because decryption takes the IV from their first 16 bytes.
 */
package com.obdera.lib.crypto;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具：摘要、数据加解密和字节编码。
 * <p>
 * 数据加密只有一种：AES/CBC/PKCS5Padding，密钥为 key 字符串 UTF-8 字节的 MD5（16字节），
 * 每次加密用随机的16字节 IV。密文格式为 IV + 密文；文本形式再做 Base64（标准字母表，带填充，不换行）。
 * 本地视频的 videofile.dat 保存的就是该格式的原始字节。
 */
public class CryptoUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 接口校验用的摘要：text 的 UTF-8 字节的 MD5，32位小写十六进制
	 */
	public static String encrypt(String text) {
		byte[] digest = md5(bytes(text));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Each byte gives two lowercase digits, high half first. Masking with 0xf drops the
			// sign, so the byte -93 (0xA3) gives "a3" and the result is always 32 characters long.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * 用 key 加密文本，返回 Base64 文本
	 */
	public static String encrypt(String key, String plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on every call means encrypting the same text twice gives different output.
		new SecureRandom().nextBytes(iv);
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(bytes(plain));
		// Example: 20 plain bytes pad to 32 cipher bytes, so out is 48 bytes and its Base64 text
		// is 64 characters.
		byte[] out = new byte[IV_LENGTH + data.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(data, 0, out, IV_LENGTH, data.length);
		return encode(out);
	}

	/**
	 * 用 key 解密 {@link #encrypt(String, String)} 的结果
	 */
	public static String decrypt(String key, String encrypted) throws Exception {
		// Base64.DEFAULT also accepts line breaks on decode. A wrong key or damaged text usually
		// makes doFinal throw on the padding check instead of returning text.
		return new String(decrypt(key, Base64.decode(encrypted, Base64.DEFAULT)), UTF_8);
	}

	/**
	 * 解密 src（IV + 密文），把明文写到 dst 的开头
	 * 
	 * @return 是否写入了明文
	 */
	public static boolean decrypt(File src, RandomAccessFile dst, String key) throws Exception {
		// The whole file is loaded into one array sized from its length. The loop keeps reading
		// because a single read may return fewer bytes than asked for.
		byte[] data = new byte[(int) src.length()];
		FileInputStream in = new FileInputStream(src);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					throw new IOException("unexpected end of " + src);
				}
				read += n;
			}
		} finally {
			in.close();
		}
		byte[] plain = decrypt(key, data);
		// Plain text overwrites dst from offset 0. Bytes past its end keep their old content,
		// since writing does not shorten the file.
		dst.seek(0);
		dst.write(plain);
		// An empty plain text returns false even though decryption itself succeeded.
		return plain.length > 0;
	}

	/**
	 * 字节的 Base64 文本（标准字母表，带填充，不换行）
	 */
	public static String encode(byte[] data) {
		// NO_WRAP keeps the text on one line, so it can be stored or sent as a single field.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * {@link #encode(byte[])} 的逆过程，结果按 UTF-8 解成文本
	 */
	public static String decode(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT), UTF_8);
	}

	private static byte[] decrypt(String key, byte[] data) throws Exception {
		// The first 16 bytes are the IV and the rest is cipher text. Data shorter than 16 bytes
		// makes IvParameterSpec throw before any decryption starts.
		IvParameterSpec iv = new IvParameterSpec(data, 0, IV_LENGTH);
		return cipher(Cipher.DECRYPT_MODE, key, iv.getIV()).doFinal(data, IV_LENGTH,
				data.length - IV_LENGTH);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The AES key is the 16-byte MD5 of the key string, so every key is AES-128 and a key
		// string of any length maps to one.
		cipher.init(mode, new SecretKeySpec(md5(bytes(key)), "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this wrapper spares callers a checked
			// exception that cannot occur in practice.
			throw new IllegalStateException(e);
		}
	}

	private static byte[] bytes(String text) {
		return text.getBytes(UTF_8);
	}
}
