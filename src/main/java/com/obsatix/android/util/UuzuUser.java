/*
 * Carries uuid and email as given; uuid stays writable, email is read-only.
 */
package com.obsatix.android.util;

// 登录用户：匿名用户只有uuid，没有邮箱
public class UuzuUser {
	public String uuid;
	private String email;

	public UuzuUser(String uuid, String email) {
		this.uuid = uuid;
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
