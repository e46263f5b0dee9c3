/*
 * Lets the user fill in a room order. It reads the chosen room and stay dates from the launching
 * intent, asks the server for a price preview, and builds the form only when the first preview
 * arrives. The room count buttons add or remove one occupant row each and request a new preview.
 * Occupant rows and the coupon row open selection screens, and their results update occupantsList,
 * couponsIdList and the shown price before the next preview request. Every server reply comes back
 * through loginHandler, keyed by msg.what. Reserving checks the occupants and the phone number,
 * sends an order-create request, and on success opens the order detail screen.
 */
package com.ralnolix.cn.ui.ms_reserve.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.bitmapCache.AsyncImageLoader;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.ExcuteResult;
import com.ralnolix.cn.logic.response.ms_reserve.HouseRoomData;
import com.ralnolix.cn.logic.response.my.coupon.CouponData;
import com.ralnolix.cn.logic.response.my.occupant.OccupantData;
import com.ralnolix.cn.logic.response.order.Occupants;
import com.ralnolix.cn.logic.response.order.OrderRoomData;
import com.ralnolix.cn.logic.response.order.PreviewData;
import com.ralnolix.cn.ui.ProgressActivity;
import com.ralnolix.cn.ui.ms_reserve.hotelcalendar.bean.HotelDayBean;
import com.ralnolix.cn.ui.my.coupon.CouponSelectActivity;
import com.ralnolix.cn.ui.my.occupant.OccupantSelectActivity;
import com.ralnolix.cn.util.DateUtils;
import com.ralnolix.cn.util.MyLog;
import com.ralnolix.cn.util.commonutil.SharedPreferencesUtil;
import com.ralnolix.cn.util.commonutil.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单填写
 * 
 */
public class OrderActivity extends ProgressActivity implements OnClickListener {
	private ImageView back;
	private TextView titleText;

	private Context mContext;
	/**
	 * Shared by every screen launch in this class and reassigned before each
	 * startActivityForResult.
	 */
	Intent intent;
	private LinearLayout housePriceLlt;
	private LayoutInflater inflater;

	private TextView nameTxt;
	private TextView scoringTxt;
	private TextView roomsTxt;
	private TextView occupantTxt;
	private TextView dateTxt;
	private TextView nightTxt;
	private EditText phoneEdit;
	private TextView couponTxt;
	private TextView checkExplainTxt;
	private TextView debitExplainTxt;
	private LinearLayout occupantLlt;

	private RelativeLayout couponRlt;
	private RelativeLayout occupantRlt;

	private TextView priceTxt;
	private ImageView jiaImg;
	private ImageView jianImg;

	private Button reserveBtn;

	/**
	 * Created anew on each showPopDetail call; the dismiss listeners act on whichever popup was
	 * created last.
	 */
	private PopupWindow ipopupwindowDetail;
	private ImageView img;
	private RelativeLayout bottomRlt;
	private RelativeLayout popBgRlt;
	private LinearLayout dateLlt;
	private LinearLayout popBgLlt;
	private ImageView followImg;
	private ImageView shareImg;
	private ImageView closeImg;
	private TextView popTotalPriceTxt;
	private TextView popPriceTxt;
	private TextView popNightTxt;
	private TextView popCouponTxt;

	/**
	 * Kept in step with the rows of occupantLlt. Rows are added at index mark and removed only
	 * from the end, so index i holds the row whose view id is i.
	 */
	private List<View> viewList;
	private List<ViewHolder> viewHolderList;

	OrderRoomData orderRoomData;
	HouseRoomData houseRoomData;
	PreviewData previewData;
	OccupantData occupantData;
	Occupants occupants;
	/**
	 * Id and insertion index of the last occupant row. It is 0 for the first row and moves with
	 * rooms, so it stays at rooms - 1.
	 */
	private int mark = 0;// 定义标识
	/**
	 * Never goes below 1, because the minus button ignores clicks at 1.
	 */
	private int rooms = 1;// 定义房间数
	/**
	 * Discount taken off totalPrice for the local price display; 0 when no coupon is chosen.
	 */
	private int couponPrice = 0;
	int night;
	List<CouponData> couponDataList;
	/**
	 * Null until a coupon result arrives, then "coupon" or "voucher". It is sent with every
	 * preview and order request.
	 */
	private String couponType;

	/**
	 * Starts as the single-room price, is replaced by the preview cost in InitView, and is
	 * recomputed locally as roomPrice * night * rooms when the room count changes.
	 */
	private int totalPrice;
	private int roomPrice;
	HotelDayBean start;
	HotelDayBean end;
	List<Occupants> occupantsList;
	/**
	 * Ids of the selected coupons, rebuilt from scratch on each coupon result.
	 */
	List<String> couponsIdList;
	/**
	 * Stays true until the first successful preview reply. Until then, the handler closes the
	 * activity on any other reply.
	 */
	boolean firstPreview = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		mContext = this;
		inflater = LayoutInflater.from(mContext);
		// The extras carry houseRoomData, start and end, which InitData and InitView read without
		// checking.
		if (getIntent().getExtras() != null) {
			houseRoomData = (HouseRoomData) getIntent().getExtras().get(
					"houseRoomData");
			start = (HotelDayBean) getIntent().getSerializableExtra("start");
			end = (HotelDayBean) getIntent().getSerializableExtra("end");
			roomPrice = houseRoomData.getPrice();
			totalPrice = roomPrice;

		}
		occupantsList = new ArrayList<Occupants>();
		couponsIdList = new ArrayList<String>();

		// The views are not bound here; InitView waits for the first preview reply (code 62).
		InitData();
	}

	/**
	 * Shows the progress dialog and builds a preview request from the room id, both dates, the
	 * room count as a string, couponType and the coupon ids. It is sent as request type 1059 and
	 * answered on loginHandler. It is called again after every change to rooms, occupants or
	 * coupons.
	 */
	public void InitData() {
		ShowDialog(mContext);
		// Each date string is year-(month+1)-day, so a month value of 4 is written as 5.
		String json = RequestEntityFactory.getInstance().PreviewEntity(
				houseRoomData.getId(), start.getYear() + "-"
						+ (start.getMonth() + 1) + "-" + start.getDay(),
				end.getYear() + "-" + (end.getMonth() + 1) + "-"
						+ end.getDay(), rooms + "", couponType, couponsIdList);
		StartNetRequest(json, 1059, loginHandler,
				mContext);
	}

	/**
	 * Runs once, from the first preview reply, because it needs previewData and inflates the first
	 * occupant row.
	 */
	public void InitView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText("订单填写");
		housePriceLlt = (LinearLayout) findViewById(R.id.llt_house_price);
		housePriceLlt.setOnClickListener(this);

		nameTxt = (TextView) findViewById(R.id.txt_name);
		nameTxt.setText(houseRoomData.getName());
		scoringTxt = (TextView) findViewById(R.id.txt_scoring);
		scoringTxt.setText(houseRoomData.getBedType() + "|"
				+ houseRoomData.getBreakfast() + "|"
				+ houseRoomData.getBroadband());
		roomsTxt = (TextView) findViewById(R.id.txt_rooms);
		roomsTxt.setText(rooms + "间");
		occupantTxt = (TextView) findViewById(R.id.txt_occupant);

		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		// The phone field is prefilled with the login name only when StaticValues.isPhone is set.
		if (StaticValues.isPhone) {
			phoneEdit.setText(StaticValues.loginName);
		}
		couponTxt = (TextView) findViewById(R.id.txt_coupon);
		debitExplainTxt = (TextView) findViewById(R.id.txt_debit_explain);
		checkExplainTxt = (TextView) findViewById(R.id.txt_check_explain);
		nightTxt = (TextView) findViewById(R.id.txt_night);

		dateTxt = (TextView) findViewById(R.id.txt_date);
		dateTxt.setText("入住：" + (start.getMonth() + 1) + "月" + start.getDay()
				+ "日" + "|离店：" + (end.getMonth() + 1) + "月" + end.getDay() + "日");

		// night is the value StringUtil.getDateStr returns for the two date strings, parsed as an
		// int. A non-numeric value makes parseInt throw NumberFormatException.
		night = Integer.parseInt(StringUtil.getDateStr(
				start.getYear() + "-" + (start.getMonth() + 1) + "-"
						+ start.getDay(), end.getYear() + "-"
						+ (end.getMonth() + 1) + "-" + end.getDay()));
		nightTxt.setText("共" + night + "晚");

		priceTxt = (TextView) findViewById(R.id.txt_price);
		// The deduction text starts from the server's preview cost, not from roomPrice.
		totalPrice = previewData.getCost();
		debitExplainTxt = (TextView) findViewById(R.id.txt_debit_explain);
		debitExplainTxt
				.setText("扣款说明：该订单确认后不可被取消修改，若未入住将收取您全额房费RMB"
						+ totalPrice
						+ "。哎呦会根据您的付款方式扣除房费，如订单不确认将全额退款至您的付款账户。");
		couponRlt = (RelativeLayout) findViewById(R.id.rlt_coupon);
		couponRlt.setOnClickListener(this);
		jiaImg = (ImageView) findViewById(R.id.img_jia);
		jianImg = (ImageView) findViewById(R.id.img_jian);
		jiaImg.setOnClickListener(this);
		jianImg.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);
		// The first photo is loaded asynchronously; with no photos, a plain colour placeholder is
		// shown.
		if (houseRoomData.getPhotos() != null
				&& houseRoomData.getPhotos().size() > 0) {
			AsyncImageLoader
					.getInstance(mContext)
					.displayBitmap(
							mContext,
							img,
							houseRoomData.getPhotos().get(0).getPicture()
									.getPath(), true);
		} else {
			img.setImageResource(R.color.imgbg);

		}

		reserveBtn = (Button) findViewById(R.id.btn_reserve);
		reserveBtn.setOnClickListener(this);

		viewList = new ArrayList<View>();
		viewHolderList = new ArrayList<ViewHolder>();
		occupantLlt = (LinearLayout) findViewById(R.id.llt_occupant);
		// The first occupant row gets id 0 (mark) and list index 0. Its ViewHolder records that id
		// so selectProListener can find the row later.
		View view = inflater.inflate(R.layout.order_rlt_view, null);
		view.setId(mark);
		occupantLlt.addView(view, mark);
		getViewInstance(view);
	}

	/**
	 * id equals the row's view id. The identity-card text view holds the selected occupant's id,
	 * set in onActivityResult. The empty check before reserving reads it, and so does the removal
	 * of a replaced occupant.
	 */
	public class ViewHolder {
		private int id = -1;// 定义标识
		private RelativeLayout create_rlt_occupant_view;
		private TextView create_txt_occupant_view;
		private TextView create_txt_occupant_identitycard_view;
	}

	/**
	 * Appends to both lists together, so their indexes keep matching the children of occupantLlt.
	 */
	private void getViewInstance(View view) {
		ViewHolder vh = new ViewHolder();
		vh.id = view.getId();
		vh.create_rlt_occupant_view = (RelativeLayout) view
				.findViewById(R.id.rlt_occupant_view);
		vh.create_txt_occupant_view = (TextView) view
				.findViewById(R.id.txt_occupant_view);
		vh.create_txt_occupant_identitycard_view = (TextView) view
				.findViewById(R.id.txt_occupant_identitycard_view);
		vh.create_rlt_occupant_view.setOnClickListener(selectProListener);
		viewHolderList.add(vh);
		viewList.add(view);
	}

	/**
	 * Builds a full-screen popup with the price breakdown from the latest previewData: the total,
	 * the number of nights, the discount and one row per day.
	 */
	public void showPopDetail(View v) {

		View popupwindow = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_for_detail, null);

		int popupWidth = v.getMeasuredWidth(); // 获取下拉框弹出式宽度
		int popupHeight = v.getMeasuredHeight();// 获取下拉框弹出式高
		int[] location = new int[2];
		// 获取按钮的左上角的坐标
		// location[0],location[1]代表着x,y,我们需要的是y坐标值
		v.getLocationOnScreen(location);

		closeImg = (ImageView) popupwindow.findViewById(R.id.img_close);
		closeImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ipopupwindowDetail.dismiss();
			}
		});
		popBgRlt = (RelativeLayout) popupwindow.findViewById(R.id.rlt_pop_bg);
		popBgLlt = (LinearLayout) popupwindow.findViewById(R.id.llt_pop_bg);
		dateLlt = (LinearLayout) popupwindow.findViewById(R.id.llt_date);

		popTotalPriceTxt = (TextView) popupwindow
				.findViewById(R.id.txt_total_price);
		popPriceTxt = (TextView) popupwindow.findViewById(R.id.txt_price);
		popTotalPriceTxt.setText("共￥" + previewData.getCost());
		popPriceTxt.setText("￥" + previewData.getCost());
		popNightTxt = (TextView) popupwindow.findViewById(R.id.txt_night);
		popNightTxt.setText("房费：" + previewData.getNights() + "晚");
		popCouponTxt = (TextView) popupwindow.findViewById(R.id.txt_coupon);
		popCouponTxt.setText("- ￥" + previewData.getDiscount());

		// housePriceLlt and reserveBtn now point at the popup's views. The popup's button has id
		// btn_reserve, so its click runs the order path in onClick.
		housePriceLlt = (LinearLayout) popupwindow
				.findViewById(R.id.llt_house_price);
		housePriceLlt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ipopupwindowDetail.dismiss();
			}
		});

		reserveBtn = (Button) popupwindow.findViewById(R.id.btn_reserve);
		reserveBtn.setText("预定");
		reserveBtn.setOnClickListener(this);

		try {
			DateUtils.betweenDays(
					DateUtils.stringToLong(start.getYear() + "-"
							+ (start.getMonth() + 1) + "-" + start.getDay(),
							"yyyy-MM-dd"),
					DateUtils.stringToLong(
							end.getYear() + "-" + (end.getMonth() + 1) + "-"
									+ end.getDay(), "yyyy-MM-dd"));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Adds one row per preview day entry, showing that day's date and price.
		for (int i = 0; i < previewData.getList().size(); i++) {
			final PopViewHolder pvh = new PopViewHolder();
			final View view = inflater.inflate(
					R.layout.order_popwindow_rlt_view, null);
			pvh.viewDateTxt = (TextView) view.findViewById(R.id.txt_date);
			pvh.viewPriceTxt = (TextView) view.findViewById(R.id.price);
			pvh.viewDateTxt.setText(previewData.getList().get(i).getDate());
			pvh.viewPriceTxt.setText("￥" + previewData.getList().get(i).getPrice());
			dateLlt.addView(view);
		}

		popBgLlt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ipopupwindowDetail.dismiss();
			}
		});

		ipopupwindowDetail = new PopupWindow(popupwindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		ipopupwindowDetail.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		ipopupwindowDetail.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		ipopupwindowDetail.setFocusable(true);
		// The y offset is the anchor's top minus the anchor's own measured height. For example, an
		// anchor at y 1700 with height 120 gives 1580.
		ipopupwindowDetail.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]
				- popupHeight);
	}

	/**
	 * Holds the two texts of one day row. A holder is created for each row and is not kept.
	 */
	public class PopViewHolder {
		private TextView viewDateTxt;
		private TextView viewPriceTxt;
	}

	/**
	 * The click lands on a row's inner RelativeLayout. Its parent is the inflated row, which
	 * carries the mark id the row was created with.
	 */
	OnClickListener selectProListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			View view = (View) v.getParent();
			MyLog.d("create  json", view.getId() + "");
			// The loop bound is the child count of occupantLlt, which matches the size of
			// viewHolderList.
			for (int i = 0; i < occupantLlt.getChildCount(); i++) {
				ViewHolder viewHolder = viewHolderList.get(i);
				MyLog.d("createclassjson", "view.getId()==" + view.getId()
						+ "  viewHolder.id==" + viewHolder.id);
				if (view.getId() == viewHolder.id) {
					intent = new Intent(mContext, OccupantSelectActivity.class);
					intent.putExtra("id", view.getId());
					String typeId = viewHolder.create_txt_occupant_identitycard_view
							.getText().toString();
					// typeId is the row's current occupant id, or "" if none. It is sent so the
					// returned result can drop that occupant before the new one is added.
					if (!typeId.equals("") && typeId != null) {
						intent.putExtra("typeId", typeId);
					} else {
						intent.putExtra("typeId", "");
					}

					// Request code 999. The reply is matched on resultCode 999 in
					// onActivityResult, not on this request code.
					intent.putExtra("occupantsList", (Serializable) occupantsList);
					startActivityForResult(intent, 999);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// 添加优惠券选择页面
		case R.id.rlt_coupon:
			// The current selection and type are passed to the coupon screen. The result is
			// handled when resultCode is 899.
			intent = new Intent(mContext, CouponSelectActivity.class);
			intent.putExtra("couponDataList", (Serializable)couponDataList);
			intent.putExtra("couponType", couponType);
			intent.putExtra("houseRoomData", houseRoomData);
			startActivityForResult(intent, 899);
			break;
		case R.id.btn_reserve:
			// Every occupant row must have an occupant; the first empty row shows a toast and
			// stops the reservation.
			for (int i = 0; i < viewHolderList.size(); i++) {
				if (viewHolderList.get(i).create_txt_occupant_identitycard_view
						.getText().toString().equals("")
						|| viewHolderList
								.get(i).create_txt_occupant_identitycard_view == null) {
					ToastManager.ShowToast(mContext, "入住人不能为空");
					return;
				}
			}
			if (phoneEdit.getText().toString().trim().equals("")) {
				ToastManager.ShowToast(mContext, "手机号不能为空");
				break;
			}
			// Only a minimum length is checked: a 10-character entry is rejected, and 11 or more
			// characters pass.
			if (phoneEdit.getText().toString().length() < 11) {
				ToastManager.ShowToast(mContext, "手机号不正确");
				break;
			}
			ShowDialog(mContext);
			String begainStr = start.getYear() + "-" + (start.getMonth() + 1)
					+ "-" + start.getDay();
			String endStr = end.getYear() + "-" + (end.getMonth() + 1) + "-"
					+ end.getDay();

			// Order-create request type 1026; a successful reply arrives as code 34.
			String json = RequestEntityFactory.getInstance().OrderCreateEntity(
					houseRoomData.getId(), begainStr, endStr, rooms + "",
					couponType, phoneEdit.getText().toString(), occupantsList,
					couponsIdList);
			StartNetRequest(json, 1026,
					loginHandler, mContext);
			break;
		case R.id.img_jian:
			if (rooms != 1) {
				rooms--;
				// Local estimate, for example roomPrice 300, night 2 and rooms going from 3 to 2
				// gives 1200. With a coupon of 100, the text shows ￥1100 until the preview reply
				// replaces it with the server cost.
				totalPrice = roomPrice * night * rooms;
				debitExplainTxt
						.setText("扣款说明：该订单确认后不可被取消修改，若未入住将收取您全额房费RMB"
								+ totalPrice
								+ "。哎呦会根据您的付款方式扣除房费，如订单不确认将全额退款至您的付款账户。");
				priceTxt.setText("￥" + (totalPrice - couponPrice));
				roomsTxt.setText(rooms + "间");

				// 删除布局
				int childNum = occupantLlt.getChildCount();
				// Removes the last row and its holder. The row's occupant id is read first so the
				// matching occupant can be dropped from occupantsList.
				if (childNum > 1) {
					occupantLlt.removeViewAt(childNum - 1);
					String identitycard = viewHolderList
							.get(viewHolderList.size() - 1)
							.create_txt_occupant_identitycard_view.getText()
							.toString();
					viewHolderList.remove(viewHolderList.size() - 1);
					viewList.remove(viewList.size() - 1);
					mark--;
					MyLog.d("testlog  id=", identitycard);
					if (!identitycard.equals("")) {
						for (int i = 0; i < occupantsList.size(); i++) {
							if (identitycard.equals(occupantsList.get(i)
									.getId())) {
								occupantsList.remove(i);
							}
						}
					}
				}
				InitData();
			}
			break;
		case R.id.img_jia:
			rooms++;
			totalPrice = roomPrice * night * rooms;
			debitExplainTxt.setText("扣款说明：该订单确认后不可被取消修改，若未入住将收取您全额房费RMB"
					+ totalPrice + "。哎呦会根据您的付款方式扣除房费，如订单不确认将全额退款至您的付款账户。");
			priceTxt.setText("￥" + (totalPrice - couponPrice));
			roomsTxt.setText(rooms + "间");
			// The new row's id equals the new mark, so row ids stay 0..rooms-1 and index mark is
			// the end of the list.
			mark++;
			View view = inflater.inflate(R.layout.order_rlt_view, null);
			view.setId(mark);
			occupantLlt.addView(view, mark);
			getViewInstance(view);
			InitData();
			break;
		case R.id.llt_house_price:
			// v is the form's price row; the popup is positioned from it.
			showPopDetail(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches on resultCode only; requestCode is not checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 111 result from a child screen is passed up, and this screen closes as well.
		if (resultCode == 111) {
			setResult(111);
			finish();
		}
		if (resultCode == 999) {
			// A 999 result carries the chosen occupant, the row id and the previous typeId.
			occupantData = (OccupantData) data
					.getSerializableExtra("occupantData");
			String typeId = data.getExtras().getString("typeId");
			MyLog.d("testlog", "typeId=" + typeId);

			// The row's previous occupant is removed by id first, so picking again for a row
			// replaces its occupant instead of adding another.
			if (!typeId.equals("")) {
				for (int i = 0; i < occupantsList.size(); i++) {
					if (occupantsList.get(i).getId().equals(typeId)) {
						occupantsList.remove(i);
						MyLog.d("testlog", "remove");
					}
				}
			}

			// A row's id is also its index in viewHolderList, so id == i selects that row.
			int id = data.getExtras().getInt("id");
			for (int i = 0; i < viewHolderList.size(); i++) {
				if (id == i) {
					ViewHolder viewHolder = viewHolderList.get(i);
					viewHolder.create_txt_occupant_view.setText(occupantData
							.getRealname());
					viewHolder.create_txt_occupant_identitycard_view
							.setText(occupantData.getId());
					// A new Occupants entry copies the chosen occupant's id, name and identity
					// card and is appended to the list sent with the order.
					occupants = new Occupants();
					occupants.setId(occupantData.getId());
					occupants.setRealname(occupantData.getRealname());
					occupants.setIdentityCard(occupantData.getIdentityCard());
					occupantsList.add(occupants);
					MyLog.d("testlog",
							"occupantData.getId()=" + occupantData.getId());
				}
			}
			MyLog.d("testlog", "occupantsList.size()=" + occupantsList.size());
			InitData();
		}
		if (resultCode == 899) {
			// typeStr "coupon" selects coupon handling; any other value is treated as a voucher.
			String typeStr = data.getExtras().getString("typeStr");
			// The ids are cleared first so they are rebuilt only from the new selection.
			couponsIdList.clear();
			couponDataList = (List<CouponData>) data.getExtras().getSerializable(
					"stringList");
			if (typeStr.equals("coupon")) {
				/****************** 优惠券处理逻辑 *****************************/
				couponType = "coupon";
				if (couponDataList == null || couponDataList.isEmpty()) {
					couponPrice = 0;
					couponTxt.setText("");
					priceTxt.setText("￥" + (totalPrice - couponPrice));
				} else {
					couponTxt.setText(couponDataList.get(0).getCoupon()
							.getName());
					// For a coupon, only the first entry's cost counts as the discount.
					couponPrice = couponDataList.get(0).getCoupon().getCost();
					priceTxt.setText("￥" + (totalPrice - couponPrice));
				}
			} else {
				couponType = "voucher";
				if (couponDataList == null || couponDataList.isEmpty()) {
					couponPrice = 0;
					couponTxt.setText("");
					priceTxt.setText("￥" + (totalPrice - couponPrice));

				} else {
					couponTxt.setText(couponDataList.get(0).getCoupon()
							.getName()
							+ "X" + couponDataList.size());
					// For vouchers, the discount is cost times count: three vouchers of 50 give
					// 150 and the label "nameX3".
					couponPrice = couponDataList.get(0).getCoupon().getCost()
							* couponDataList.size();
					priceTxt.setText("￥" + (totalPrice - couponPrice));
				}
			}
			if (couponDataList != null && !couponDataList.isEmpty()) {
				for (int i = 0; i < couponDataList.size(); i++) {
					couponsIdList.add(couponDataList.get(i).getId());
				}
			}
			// A new preview is requested with the updated type and coupon ids.
			InitData();

		}

	}

	/**
	 * Receives every server reply, for both preview and order-create requests, with the result
	 * code in msg.what.
	 */
	public Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed first for every reply.
			DismissDialog();
			// Without a first preview the form has nothing to show: it closes after the failure's
			// toast, so the room can be picked again.
			if (firstPreview && msg.what != 62) {
				finish();
			}
			switch (msg.what) {
			case 34:
				/***** 预定成功 **/
				orderRoomData = (OrderRoomData) msg.obj;
				intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("orderNo", orderRoomData.getOrderNo());
				startActivityForResult(intent, 111);
				break;
			case 9:
				ExcuteResult apiResponse = (ExcuteResult) msg.obj;
				ToastManager.ShowToast(mContext, apiResponse.getDescription());
				break;

			// Codes 2, 3 and 4 all show the same generic request-error toast.
			case 2:
				ToastManager.ErrorRequestToast(mContext);
				break;
			case 3:
				ToastManager.ErrorRequestToast(mContext);
				break;
			case 4:
				ToastManager.ErrorRequestToast(mContext);
				break;
			case 1:
				ToastManager.NetWorkErrorToast(mContext);
				break;
			case 0:
				ToastManager.TimeutToast(mContext);
				break;
			case 60:// 登录非法
				ExcuteResult apiResponse1 = (ExcuteResult) msg.obj;
				ToastManager.ShowToast(mContext, apiResponse1.getDescription());
				// Code 60 also clears the stored shared-preference data after showing the server's
				// message.
				SharedPreferencesUtil spu = new SharedPreferencesUtil();
				spu.ClearData(mContext);
				break;
			case 62:
				// Code 62 is a preview. The form is built on the first one, and every preview sets
				// the price text to the server cost, replacing any local estimate.
				previewData = (PreviewData) msg.obj;
				if (firstPreview) {
					firstPreview = false;
					InitView();
				}
				priceTxt.setText("￥" + previewData.getCost());
				break;
			}

		}

	};

}
