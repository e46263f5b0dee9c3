/*
 * Binds each OrderRoomData to an order_list_item row, looking up all per-status text and actions
 * through one index. Taps on the row, its action button and its cancel button are reported through
 * raise as events carrying the order.
 */
package com.ralnolix.cn.ui.my.orderlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.logic.response.order.OrderRoomData;
import com.ralnolix.cn.util.E_Adapter;

import java.util.Arrays;
import java.util.List;

/** Rows of orders: number, house and room, dates, cost, status, and the buttons of its status. */
public class OrderListAdapter extends E_Adapter<OrderRoomData> {
	/**
	 * STATUS, STATUS_TXT, BTN_TXT and BTN_EVENT are parallel: a status's position in STATUS
	 * indexes the other three. Example: "comment" is at 2, giving 待评价, 发表评论 and event "release".
	 * finish and cancel share 删除订单 and "delete".
	 */
	private static final List<String> STATUS = Arrays.asList("create", "travel", "comment", "finish", "cancel");
	private static final String[] STATUS_TXT = { "待付款", "待出行", "待评价", "已完成", "已取消" };
	private static final String[] BTN_TXT = { "去支付", "查看民宿", "发表评论", "删除订单", "删除订单" };
	private static final String[] BTN_EVENT = { "pay", "ok", "release", "delete", "delete" };

	public OrderListAdapter(Context context, List<OrderRoomData> list, String type) {
		super(context, list);
	}

	public void refresh(List<OrderRoomData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/** The status as the screens show it, e.g. 待付款 for create. */
	public static String statusText(String status) {
		// The status must be one of the five in STATUS, since indexOf gives -1 for any other value
		// and that is not a valid array index.
		return STATUS_TXT[STATUS.indexOf(status)];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, R.layout.order_list_item, parent);
		OrderRoomData data = list.get(position);
		int s = STATUS.indexOf(data.getStatus());
		((TextView) convertView.findViewById(R.id.txt_order_no)).setText("订单号：" + data.getOrderNo());
		((TextView) convertView.findViewById(R.id.txt_house)).setText(data.getRoom().getHouse().getName() + "  " + data.getRoom().getName());
		((TextView) convertView.findViewById(R.id.txt_date)).setText(data.getBegin() + " 至 " + data.getEnd());
		((TextView) convertView.findViewById(R.id.txt_cost)).setText("¥" + data.getCost());
		((TextView) convertView.findViewById(R.id.txt_status)).setText(STATUS_TXT[s]);
		// Listeners are set again on every bind because convertView is reused across positions and
		// must report the current row's data.
		raise(convertView, "convertView", data);
		raise(convertView.findViewById(R.id.btn_action), BTN_EVENT[s], data);
		((Button) convertView.findViewById(R.id.btn_action)).setText(BTN_TXT[s]);
		View cancel = convertView.findViewById(R.id.btn_quxiao);
		// Only a create order (index 0) shows the cancel button.
		cancel.setVisibility(s == 0 ? View.VISIBLE : View.GONE);
		raise(cancel, "quxiao", data);
		return convertView;
	}
}
