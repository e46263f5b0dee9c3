package com.ralnolix.cn.logic.response.my.coupon;

import java.io.Serializable;

/** One coupon or voucher the user holds; coupon.type is "coupon" or "voucher". */
public class CouponData implements Serializable {
	private String id;
	private Coupon coupon;

	public String getId() {
		return id;
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public static class Coupon implements Serializable {
		private String name;
		private int cost;
		private String type;

		public String getName() {
			return name;
		}

		public int getCost() {
			return cost;
		}

		public String getType() {
			return type;
		}
	}
}
