/*
 * Value holder for one request's key, title and arbitrary data, built only through the nested
 * Builder. Defaults are empty strings and a new Object, so getters return null only if a setter
 * was given null.
 */
package com.obdera.chinaacc.jijiao.pad.e.parser;

/**
 * 请求数据的信息类，其中可以存放一些信息，比如请求的id等
 */
public class RequestInfo {
	private String key = "";

	private String title = "";

	/**
	 * Builder never sets type and no getter exists, so it always stays an empty string.
	 */
	private String type = "";

	private Object data = new Object();

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public Object getData() {
		return data;
	}

	/**
	 * Strings are immutable, but data is the same object the builder holds, so later changes to it
	 * show through.
	 */
	private RequestInfo(Builder builder) {
		this.key = builder.key;
		this.title = builder.title;
		this.type = builder.type;
		this.data = builder.data;
	}

	public static class Builder {
		private String key = "";

		private String title = "";

		private String type = "";

		private Object data = new Object();

		public Builder setKey(String key) {
			this.key = key;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setData(Object data) {
			this.data = data;
			return this;
		}

		public RequestInfo build() {
			return new RequestInfo(this);
		}
	}
}
