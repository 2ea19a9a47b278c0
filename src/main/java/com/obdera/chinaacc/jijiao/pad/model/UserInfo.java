package com.obdera.chinaacc.jijiao.pad.model;

/**
 * 知识点的一道随堂考试题（<record>）
 */
public class UserInfo {

	/** <PointTitle> */
	private String userId;

	/** <ForumID> */
	private String username;

	/** <PointNum> */
	private String nickname;

	/** 试题id <TID> */
	private String email;

	/** 题型 <TClass> */
	private String phone;

	/** 题干 <TContent> */
	private String avatar;

	/** 答案 <TAnswer> */
	private String gender;

	/** 解析 <TAnaly> */
	private String birthday;

	/** 选项数 <TSelNum> */
	private String address;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
