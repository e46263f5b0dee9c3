/*
 * Fetches a payment record by the "t01id" it was started with, keeps a progress dialog up while
 * waiting, then writes the reply's six fields as labelled lines of detailTxt, or toasts the
 * failure.
 */
package com.ralnolix.cn.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.cashflow.CashFlowData;
import com.ralnolix.cn.logic.response.cashflow.CashFlowDataResponse;
import com.ralnolix.cn.ui.ProgressActivity;

/** One payment record (extra "t01id"), requested from the server (1014). */
public class CashFlowDetailActivity extends ProgressActivity implements View.OnClickListener {
	private Context mContext;
	private TextView detailTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_flow_detail);
		mContext = this;
		// Views are bound before the request, so detailTxt exists when the reply arrives.
		InitView();
		InitData();
	}

	public void InitView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("收款详情");
		detailTxt = (TextView) findViewById(R.id.txt_detail);
	}

	private void InitData() {
		ShowDialog(mContext);
		StartNetRequest(RequestEntityFactory.getInstance().CashFlowDetailEntity(
				getIntent().getStringExtra("t01id")), 1014, mHandler, mContext);
	}

	/**
	 * The handler is created on the main thread while the activity is built, so it runs there and
	 * may touch views.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first, so it ends on success and failure alike.
			DismissDialog();
			switch (msg.what) {
			// REPLIES maps 1014 to 13, and because 1014 is in WHOLE_REPLIES, obj is the whole
			// CashFlowDataResponse.
			case 13:
				CashFlowData data = ((CashFlowDataResponse) msg.obj).getData();
				detailTxt.setText("流水号：" + data.getT01id() + "\n时间：" + data.getDdCreateDate()
						+ "\n金额：¥" + data.getAmount() + "\n订单号：" + data.getOrderNo()
						+ "\n支付方式：" + data.getPayType() + "\n付款人：" + data.getPayer());
				break;
			default:
				ToastManager.RequestFailedToast(mContext, msg);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back view has this listener.
		finish();
	}
}
