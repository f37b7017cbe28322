/*
 * Holds process-wide platform settings in one eagerly created instance; its fields are public and
 * writable, so tests can repoint the history address.
 */
package com.obsatix.android.util;

// 平台设置：游戏在打开各页面之前设置
public class Uuzu {
	private static final Uuzu instance = new Uuzu();

	public String op_id;
	public String appId;
	// 充值记录服务的地址
	public String chargeHistoryUrl = "http://pay.m.gamesite.example/order/history";

	private Uuzu() {
	}

	public static Uuzu getInstance() {
		return instance;
	}
}
