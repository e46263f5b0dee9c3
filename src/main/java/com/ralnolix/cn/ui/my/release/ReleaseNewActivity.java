/*
 * Lets the user write a comment on one order and send it. onCreate reads the order, and InitView
 * shows its house and room. onClick handles back and submit, and releaseHandler takes the server's
 * reply.
 */
package com.ralnolix.cn.ui.my.release;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.order.OrderRoomData;
import com.ralnolix.cn.ui.ProgressActivity;

/** A comment on an order (extra orderRoomData); a sent one returns result 888. */
public class ReleaseNewActivity extends ProgressActivity implements View.OnClickListener {
	private Context mContext;
	private OrderRoomData orderRoomData;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		setContentView(R.layout.release_new);
		orderRoomData = (OrderRoomData) getIntent().getSerializableExtra("orderRoomData");
		InitView();
	}

	public void InitView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_house)).setText(orderRoomData.getRoom().getHouse().getName());
		((TextView) findViewById(R.id.txt_room)).setText(orderRoomData.getRoom().getName());
		contentEdit = (EditText) findViewById(R.id.edt_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_submit:
			String content = contentEdit.getText().toString();
			// Only an empty box is refused, with a toast and no request; text made only of spaces
			// is still sent.
			if (content.length() == 0) {
				ToastManager.ShowToast(mContext, "评论内容不能为空");
				break;
			}
			// The dialog stays up until releaseHandler runs, which closes it for both outcomes.
			ShowDialog(mContext);
			StartNetRequest(RequestEntityFactory.getInstance().ReleaseEntity(orderRoomData.getOrderNo(), content),
					1033, releaseHandler, mContext);
			break;
		}
	}

	Handler releaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			DismissDialog();
			switch (msg.what) {
			// What 37 is success, and the result tells the caller a comment was sent. Any other
			// what leaves the screen open with the failure toast, so the text can be sent again.
			case 37:
				setResult(888);
				finish();
				break;
			default:
				ToastManager.RequestFailedToast(mContext, msg);
			}
		}
	};
}
