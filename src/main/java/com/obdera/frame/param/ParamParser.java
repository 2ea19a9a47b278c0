/*
 * Turns a Base64 field from the server into text by passing it to CryptoUtils.decode, which reads
 * the decoded bytes as UTF-8.
 */
package com.obdera.frame.param;

import com.obdera.lib.crypto.CryptoUtils;

/**
 * 服务器 JSON 中 paramValue、ret 字段的解码：字段为 UTF-8 文本的 Base64（标准字母表，带填充）
 */
public class ParamParser {

	public static String decode(String value) {
		return CryptoUtils.decode(value);
	}
}
