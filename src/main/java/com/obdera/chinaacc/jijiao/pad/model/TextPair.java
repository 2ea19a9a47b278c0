/*
 * Holds display text that may be plain or a Spanned built from HTML.
 */
package com.obdera.chinaacc.jijiao.pad.model;

/**
 * 培训说明的文字，code 为 0 时是 HTML 转成的 Spanned
 */
public class TextPair {

	public CharSequence text;
}
