/*
 * Loads one order by the number in the intent and shows it as a single block of labelled lines.
 * onCreate shows the progress dialog and starts the request. detailHandler receives the reply,
 * closes the dialog, and then either fills txt_detail or shows the failure toast.
 */
package com.ralnolix.cn.ui.ms_reserve.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.order.Occupants;
import com.ralnolix.cn.logic.response.order.OrderRoomData;
import com.ralnolix.cn.ui.ProgressActivity;
import com.ralnolix.cn.ui.my.orderlist.OrderListAdapter;

/** 订单详情 of extra orderNo. Leaving it returns result 111, which also closes the order form. */
public class OrderDetailActivity extends ProgressActivity {
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		mContext = this;
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Routing the back view through onBackPressed means the on-screen back and the
				// system back both set the same result.
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title)).setText("订单详情");
		ShowDialog(mContext);
		StartNetRequest(RequestEntityFactory.getInstance().OrderDetailEntity(
				getIntent().getStringExtra("orderNo")), 1028, detailHandler, mContext);
	}

	@Override
	public void onBackPressed() {
		setResult(111);
		finish();
	}

	/**
	 * What 33 carries the OrderRoomData, and every other what is passed to the failure toast
	 * helper. The dialog is closed first in both cases.
	 */
	public Handler detailHandler = new Handler() {
		public void handleMessage(Message msg) {
			DismissDialog();
			switch (msg.what) {
			case 33:
				OrderRoomData o = (OrderRoomData) msg.obj;
				String text = "订单号：" + o.getOrderNo() + "\n民宿：" + o.getRoom().getHouse().getName()
						+ "\n房型：" + o.getRoom().getName() + "\n入住：" + o.getBegin() + "\n离店："
						+ o.getEnd() + "\n房间数：" + o.getRooms() + "间\n金额：￥" + o.getCost()
						+ "\n状态：" + OrderListAdapter.statusText(o.getStatus())
						+ "\n手机号：" + o.getPhone() + "\n入住人：";
				// Each occupant adds one line of name and identity card under the 入住人 heading, so
				// two occupants give two lines.
				for (Occupants p : o.getOccupants()) {
					text += "\n" + p.getRealname() + " " + p.getIdentityCard();
				}
				((TextView) findViewById(R.id.txt_detail)).setText(text);
				break;
			default:
				ToastManager.RequestFailedToast(mContext, msg);
			}
		}
	};
}
