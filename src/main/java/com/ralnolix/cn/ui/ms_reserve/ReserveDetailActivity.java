/*
 * House detail: shows the house passed as "houseSearchData", asks request 1030 for its rooms and
 * adds one row per room. Each row's button opens OrderActivity for that room and the stay dates,
 * which come from "start" and "end" or fall back to a default.
 */
package com.ralnolix.cn.ui.ms_reserve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.ms_reserve.HouseRoomData;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;
import com.ralnolix.cn.ui.ProgressActivity;
import com.ralnolix.cn.ui.ms_reserve.hotelcalendar.bean.HotelDayBean;
import com.ralnolix.cn.ui.ms_reserve.order.OrderActivity;

import java.util.List;

/** 民宿详情: the house and its rooms; 预订 on a room opens the order form. */
public class ReserveDetailActivity extends ProgressActivity {
	private Context mContext;
	private HouseSearchData houseSearchData;
	private HotelDayBean start;
	private HotelDayBean end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_detail);
		mContext = this;
		houseSearchData = (HouseSearchData) getIntent().getSerializableExtra("houseSearchData");
		start = (HotelDayBean) getIntent().getSerializableExtra("start");
		end = (HotelDayBean) getIntent().getSerializableExtra("end");
		// If either date is missing, both are replaced, so start and end always come as a pair:
		// afterToday(0) and afterToday(1).
		if (start == null || end == null) {
			start = HotelDayBean.afterToday(0);
			end = HotelDayBean.afterToday(1);
		}
		// InitView reads houseSearchData, so that extra must be present.
		InitView();
		InitData();
	}

	public void InitView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("民宿详情");
		((TextView) findViewById(R.id.txt_name)).setText(houseSearchData.getName());
		((TextView) findViewById(R.id.txt_address)).setText(houseSearchData.getAddress());
	}

	public void InitData() {
		ShowDialog(mContext);
		// The house id goes as {"houseId": id}; REPLIES answers 1030 with 21 and a
		// List<HouseRoomData>.
		StartNetRequest(RequestEntityFactory.getInstance().HouseRoomEntity(houseSearchData.getId()),
				1030, roomHandler, mContext);
	}

	/** The form returns 111 once its order is placed and seen: this room list closes too. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 111) {
			finish();
		}
	}

	/**
	 * The handler is built on the main thread while the activity is created, so it may add views.
	 */
	public Handler roomHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed before branching, so success and failure both end it.
			DismissDialog();
			switch (msg.what) {
			case 21:
				LinearLayout roomLlt = (LinearLayout) findViewById(R.id.llt_room);
				// Each final room is captured by its own button's listener, so every button opens
				// the room of its row.
				for (final HouseRoomData room : (List<HouseRoomData>) msg.obj) {
					// Inflating with the parent but without attaching gives the row LinearLayout
					// params, and addView below attaches it.
					View view = LayoutInflater.from(mContext).inflate(R.layout.reserve_detail_item, roomLlt, false);
					((TextView) view.findViewById(R.id.txt_name)).setText(room.getName());
					((TextView) view.findViewById(R.id.txt_scoring)).setText(room.getBedType() + "|"
							+ room.getBreakfast() + "|" + room.getBroadband());
					((TextView) view.findViewById(R.id.txt_price)).setText("￥" + room.getPrice());
					view.findViewById(R.id.btn_reserve).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(mContext, OrderActivity.class);
							intent.putExtra("houseRoomData", room);
							intent.putExtra("start", start);
							intent.putExtra("end", end);
							// The request code is 111; onActivityResult checks only the result
							// code.
							startActivityForResult(intent, 111);
						}
					});
					roomLlt.addView(view);
				}
				break;
			default:
				ToastManager.RequestFailedToast(mContext, msg);
			}
		}
	};
}
