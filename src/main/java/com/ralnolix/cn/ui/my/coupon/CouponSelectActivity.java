/*
 * Lists the coupons offered for a room and lets the user tick a selection under one rule. onCreate
 * reads the current picks, the type and the room from the intent, then requests the room's
 * coupons. couponHandler builds one checkbox row per returned coupon and pre-ticks those whose id
 * is in the passed list. Each row's tap goes to pick, which updates picked and re-syncs every
 * checkbox, and 确定 hands picked back.
 */
package com.ralnolix.cn.ui.my.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.ms_reserve.HouseRoomData;
import com.ralnolix.cn.logic.response.my.coupon.CouponData;
import com.ralnolix.cn.ui.ProgressActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择优惠券: one coupon alone, or several vouchers. 确定 returns result 899 with typeStr and
 * stringList (the picks).
 */
public class CouponSelectActivity extends ProgressActivity {
	private Context mContext;
	private List<CouponData> couponDataList;
	private String couponType;
	private List<CouponData> coupons = new ArrayList<CouponData>();
	private ArrayList<CouponData> picked = new ArrayList<CouponData>();
	private LinearLayout couponLlt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_select);
		mContext = this;
		couponDataList = (List<CouponData>) getIntent().getSerializableExtra("couponDataList");
		couponType = getIntent().getStringExtra("couponType");
		HouseRoomData houseRoomData = (HouseRoomData) getIntent().getSerializableExtra("houseRoomData");
		couponLlt = (LinearLayout) findViewById(R.id.llt_coupon);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("选择优惠券");
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The type comes from the first pick. With nothing picked it falls back to the
				// incoming couponType, then to "coupon".
				intent.putExtra("typeStr", !picked.isEmpty() ? picked.get(0).getCoupon().getType()
						: couponType != null ? couponType : "coupon");
				intent.putExtra("stringList", picked);
				setResult(899, intent);
				finish();
			}
		});
		ShowDialog(mContext);
		StartNetRequest(RequestEntityFactory.getInstance().CouponEntity(houseRoomData.getId()), 1032,
				couponHandler, mContext);
	}

	/** A coupon is picked alone; vouchers add up, and picking one drops a picked coupon. */
	private void pick(CouponData c) {
		if (picked.contains(c)) {
			picked.remove(c);
		} else {
			// Example: picked [voucher A], tap coupon B gives [B]. Tap voucher C next and it gives
			// [C], because a coupon was first. Tap voucher D and it gives [C, D]. Tap C again and
			// it is removed, leaving [D].
			if (isCoupon(c) || (!picked.isEmpty() && isCoupon(picked.get(0)))) {
				picked.clear();
			}
			picked.add(c);
		}
		// Child i is matched with coupons.get(i), which holds only because the handler adds
		// exactly one row per coupon, in list order.
		for (int i = 0; i < couponLlt.getChildCount(); i++) {
			((CheckBox) couponLlt.getChildAt(i).findViewById(R.id.cb_coupon))
					.setChecked(picked.contains(coupons.get(i)));
		}
	}

	private static boolean isCoupon(CouponData c) {
		return "coupon".equals(c.getCoupon().getType());
	}

	public Handler couponHandler = new Handler() {
		public void handleMessage(Message msg) {
			DismissDialog();
			switch (msg.what) {
			case 36:
				coupons = (List<CouponData>) msg.obj;
				for (final CouponData c : coupons) {
					if (couponDataList != null) {
						for (CouponData p : couponDataList) {
							// Matching is by id. The object stored in picked is the newly received
							// one, since the checkboxes and pick test picked against the objects
							// in coupons.
							if (p.getId().equals(c.getId())) {
								picked.add(c);
							}
						}
					}
					View view = LayoutInflater.from(mContext).inflate(R.layout.coupon_select_item,
							couponLlt, false);
					((CheckBox) view.findViewById(R.id.cb_coupon)).setChecked(picked.contains(c));
					((TextView) view.findViewById(R.id.txt_name)).setText(c.getCoupon().getName());
					((TextView) view.findViewById(R.id.txt_type)).setText(isCoupon(c) ? "优惠券" : "代金券");
					((TextView) view.findViewById(R.id.txt_price)).setText("￥" + c.getCoupon().getCost());
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							pick(c);
						}
					});
					couponLlt.addView(view);
				}
				break;
			default:
				ToastManager.RequestFailedToast(mContext, msg);
			}
		}
	};
}
