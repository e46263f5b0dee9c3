/*
 * Shows the user's saved occupants so one can be chosen for a single occupant row of the order
 * form. onCreate reads the row number, the row's current occupant id and the occupants already
 * chosen, then requests the saved list. occupantHandler adds one row per occupant that
 * pickedElsewhere lets through, and tapping a row ends the screen with that choice.
 */
package com.ralnolix.cn.ui.my.occupant;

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
import com.ralnolix.cn.logic.response.my.occupant.OccupantData;
import com.ralnolix.cn.logic.response.order.Occupants;
import com.ralnolix.cn.ui.ProgressActivity;

import java.util.List;

/**
 * 选择入住人 for the occupant row id. Those picked on other rows are left out; the one on this row
 * (typeId) is offered again. A tap returns result 999 with occupantData, typeId and id.
 */
public class OccupantSelectActivity extends ProgressActivity {
	private Context mContext;
	private int id;
	private String typeId;
	private List<Occupants> occupantsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.occupant_select);
		mContext = this;
		// Without the extra, the row number defaults to 0.
		id = getIntent().getIntExtra("id", 0);
		typeId = getIntent().getStringExtra("typeId");
		occupantsList = (List<Occupants>) getIntent().getSerializableExtra("occupantsList");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("选择入住人");
		ShowDialog(mContext);
		StartNetRequest(RequestEntityFactory.getInstance().OccupantEntity(), 1031, occupantHandler,
				mContext);
	}

	/** Whether the occupant is already picked on another row. */
	private boolean pickedElsewhere(OccupantData d) {
		// Example: with occupantsList ids 5 and 7 and typeId 7, occupant 5 is hidden, while 7
		// (this row's own) and 9 are shown. The occupantsList extra is required, as the loop reads
		// it directly.
		for (Occupants o : occupantsList) {
			if (o.getId().equals(d.getId()) && !o.getId().equals(typeId)) {
				return true;
			}
		}
		return false;
	}

	public Handler occupantHandler = new Handler() {
		public void handleMessage(Message msg) {
			DismissDialog();
			switch (msg.what) {
			case 35:
				LinearLayout occupantLlt = (LinearLayout) findViewById(R.id.llt_occupant);
				for (final OccupantData d : (List<OccupantData>) msg.obj) {
					if (pickedElsewhere(d)) {
						continue;
					}
					View view = LayoutInflater.from(mContext).inflate(R.layout.occupant_select_item,
							occupantLlt, false);
					((TextView) view.findViewById(R.id.txt_occupant_view)).setText(d.getRealname());
					((TextView) view.findViewById(R.id.txt_occupant_identitycard_view))
							.setText(d.getIdentityCard());
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("occupantData", d);
							// typeId and id are echoed back unchanged so the caller can tell which
							// row the chosen occupant belongs to and which occupant it replaces.
							intent.putExtra("typeId", typeId);
							intent.putExtra("id", id);
							setResult(999, intent);
							finish();
						}
					});
					occupantLlt.addView(view);
				}
				break;
			default:
				ToastManager.RequestFailedToast(mContext, msg);
			}
		}
	};
}
