/*
 * Holds one charge record's fields as strings; equals and hashCode use orderId alone, so records
 * sharing an order id, even a null one, are equal.
 */
package com.obsatix.android.util;

import java.util.Objects;

// 一条充值记录；订单号相同即为同一条记录
public class Charge {
	public String account;
	public String time;
	public String orderId;
	public String operator_id;
	public String channel;
	public String money;
	public String u_money;

	@Override
	public boolean equals(Object o) {
		return o instanceof Charge && Objects.equals(orderId, ((Charge) o).orderId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(orderId);
	}
}
