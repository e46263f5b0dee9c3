/*
 * Drives the room-ordering form end to end against the test server. openForm reaches OrderActivity
 * the way a user does, through the house screen's room list. The helpers then open the occupant
 * and coupon pickers from the form and hand each picker's result back to it by hand with
 * receiveResult. The fields o, house and form are set by openForm, so each test calls it first.
 * Every later check waits on the asynchronous server reply instead of assuming it has arrived.
 */
package com.ralnolix.cn.ui.ms_reserve.order;

import static com.ralnolix.cn.ui.ms_reserve.HouseSearchTest.open;
import static com.ralnolix.cn.ui.ms_reserve.HouseSearchTest.popup;
import static com.ralnolix.cn.ui.ms_reserve.HouseSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnolix.cn.R;
import com.ralnolix.cn.ServerTestBase;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;
import com.ralnolix.cn.ui.ms_reserve.ReserveDetailActivity;
import com.ralnolix.cn.ui.ms_reserve.hotelcalendar.bean.HotelDayBean;
import com.ralnolix.cn.ui.my.coupon.CouponSelectActivity;
import com.ralnolix.cn.ui.my.occupant.OccupantSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order form and the screens it opens, 标准双床房 (￥198) of 洱海边小院, 2027-1-30 to 2-2. */
@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest extends ServerTestBase {
	private OrderActivity o;
	private ReserveDetailActivity house;
	private Intent form;

	/** Opens the form as ReserveDetailActivity does and waits for its first preview. */
	private void openForm() throws Exception {
		// HotelDayBean months count from zero here: month 0, day 30 is shown on the form as 1月30日,
		// and the stay runs three nights to 2月2日.
		house = open(ReserveDetailActivity.class, new Intent()
				.putExtra("houseSearchData", new Gson().fromJson("{id:h1}", HouseSearchData.class))
				.putExtra("start", new HotelDayBean(2027, 0, 30)).putExtra("end", new HotelDayBean(2027, 1, 2)));
		ViewGroup rooms = house.findViewById(R.id.llt_room);
		waitFor(() -> rooms.getChildCount() == 2);
		rooms.getChildAt(1).findViewById(R.id.btn_reserve).performClick();
		// The reserve button only starts an intent; the form is opened by hand from it, and the
		// intent is kept in form so the form's result can later be fed back to house.
		form = shadowOf(house).getNextStartedActivity();
		o = open(OrderActivity.class, form);
		// ￥594 is the first preview for one room: 3 nights at ￥198.
		waitFor(() -> o.findViewById(R.id.txt_price) != null && "￥594".equals(t(R.id.txt_price)));
	}

	private String t(int id) {
		return ((TextView) o.findViewById(id)).getText().toString();
	}

	private void waitPreview(String price) throws Exception {
		// A dialog shows while a preview is fetched; once it is hidden the price field holds the
		// new total.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(price, t(R.id.txt_price));
	}

	/** Taps occupant row `row` and picks the n-th person offered; returns the names offered. */
	private List<String> pick(int row, int n) throws Exception {
		((ViewGroup) o.findViewById(R.id.llt_occupant)).getChildAt(row).findViewById(R.id.rlt_occupant_view).performClick();
		// The picker is opened from the intent the row started, so it gets the extras the form
		// sends.
		Intent i = shadowOf(o).getNextStartedActivity();
		OccupantSelectActivity s = open(OccupantSelectActivity.class, i);
		ViewGroup list = s.findViewById(R.id.llt_occupant);
		waitFor(() -> list.getChildCount() > 0);
		List<String> names = new ArrayList<String>();
		// Names are collected before the tap so the caller can check which occupants this row was
		// offered.
		for (int k = 0; k < list.getChildCount(); k++) {
			names.add(text(list.getChildAt(k), R.id.txt_occupant_view));
		}
		list.getChildAt(n).performClick();
		// The picker's result code and intent are delivered to the form by hand, as the system
		// would on return.
		shadowOf(o).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		return names;
	}

	/** Opens the coupon choice, taps the given rows, confirms; returns the marks on opening and at the end. */
	private String[] coupons(int... taps) throws Exception {
		o.findViewById(R.id.rlt_coupon).performClick();
		Intent i = shadowOf(o).getNextStartedActivity();
		CouponSelectActivity c = open(CouponSelectActivity.class, i);
		ViewGroup list = c.findViewById(R.id.llt_coupon);
		waitFor(() -> list.getChildCount() == 6);
		// The loop passes twice over the six rows: k 0 to 5 records the boxes as first shown in
		// marks[0], k == 6 applies the taps, and k 6 to 11 records the outcome in marks[1].
		// Appending the int 1 or 0 builds each mark as a six-character string such as "001100".
		String[] marks = { "", "" };
		for (int k = 0; k < 12; k++) {
			if (k == 6) {
				for (int tap : taps) {
					list.getChildAt(tap).performClick();
				}
			}
			marks[k / 6] += ((CheckBox) list.getChildAt(k % 6).findViewById(R.id.cb_coupon)).isChecked() ? 1 : 0;
		}
		c.findViewById(R.id.confirm_btn).performClick();
		// The confirmed choice goes back to the form the same way as an occupant pick.
		shadowOf(o).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		return marks;
	}

	@Test
	public void formShowsPreviewAndRoomsChangeRowsAndPrice() throws Exception {
		openForm();
		assertEquals("标准双床房", t(R.id.txt_name));
		assertEquals("双床|无早|免费WiFi", t(R.id.txt_scoring));
		assertEquals("入住：1月30日|离店：2月2日", t(R.id.txt_date));
		assertEquals("共3晚", t(R.id.txt_night));
		ViewGroup rows = o.findViewById(R.id.llt_occupant);
		// Plus adds a second room and a second occupant row, and the preview doubles to ￥1188 = 2
		// × ￥594.
		o.findViewById(R.id.img_jia).performClick();
		assertEquals("2间", t(R.id.txt_rooms));
		assertEquals(2, rows.getChildCount());
		waitPreview("￥1188");
		// Two taps on minus from two rooms still leave one room, so the count stops at one.
		o.findViewById(R.id.img_jian).performClick();
		o.findViewById(R.id.img_jian).performClick();
		assertEquals("1间", t(R.id.txt_rooms));
		assertEquals(1, rows.getChildCount());
		waitPreview("￥594");
	}

	@Test
	public void occupantPickFillsRowAndIsNotOfferedOnOtherRows() throws Exception {
		openForm();
		o.findViewById(R.id.img_jia).performClick();
		// Each row hides names picked on other rows but still offers its own: after row 0 takes
		// 张伟, row 1 gets the other three and takes 王芳; row 0 then sees 张伟 but not 王芳 and switches
		// to 李娜, after which row 1 sees 张伟 and 王芳 again but not 李娜.
		assertEquals(Arrays.asList("张伟", "王芳", "李娜", "刘洋"), pick(0, 0));
		assertEquals(Arrays.asList("王芳", "李娜", "刘洋"), pick(1, 0));
		assertEquals(Arrays.asList("张伟", "李娜", "刘洋"), pick(0, 1));
		View row0 = ((ViewGroup) o.findViewById(R.id.llt_occupant)).getChildAt(0);
		assertEquals("李娜", text(row0, R.id.txt_occupant_view));
		assertEquals(Arrays.asList("张伟", "王芳", "刘洋"), pick(1, 0));
	}

	@Test
	public void couponAloneOrVouchersTogetherLowerThePrice() throws Exception {
		openForm();
		// Tapping rows 0 to 3 in turn leaves only rows 2 and 3 checked, two ￥20 vouchers, so the
		// price is 594 − 40 = ￥554.
		assertEquals(Arrays.asList("000000", "001100"), Arrays.asList(coupons(0, 1, 2, 3)));
		waitPreview("￥554");
		assertEquals("代金券20元X2", t(R.id.txt_coupon));
		// The opening marks repeat the previous choice; tapping row 1 alone replaces both
		// vouchers, giving 594 − 100 = ￥494.
		assertEquals(Arrays.asList("001100", "010000"), Arrays.asList(coupons(1)));
		waitPreview("￥494");
		assertEquals("满600减100", t(R.id.txt_coupon));
		// Tapping the checked row again unchecks it, which restores the full ￥594 and empties the
		// coupon label.
		assertEquals(Arrays.asList("010000", "000000"), Arrays.asList(coupons(1)));
		waitPreview("￥594");
		assertEquals("", t(R.id.txt_coupon));
	}

	@Test
	public void priceLineOpensNightlyDetail() throws Exception {
		openForm();
		// Row 0 alone takes ￥50 off: 594 − 50 = ￥544.
		coupons(0);
		waitPreview("￥544");
		o.findViewById(R.id.llt_house_price).performClick();
		View p = popup();
		ViewGroup nights = p.findViewById(R.id.llt_date);
		// The nightly popup has one line per night, three for 1-30 to 2-2, each at the room's
		// ￥198.
		assertEquals(3, nights.getChildCount());
		assertEquals("2027-1-31", text(nights.getChildAt(1), R.id.txt_date));
		assertEquals("￥198", text(nights.getChildAt(1), R.id.price));
		assertEquals("共￥544", text(p, R.id.txt_total_price));
		assertEquals("- ￥50", text(p, R.id.txt_coupon));
	}

	@Test
	public void reserveCreatesOrderShownInDetailAndBackClosesFormAndRoomList() throws Exception {
		openForm();
		pick(0, 0);
		((EditText) o.findViewById(R.id.edit_phone)).setText("13800138000");
		o.findViewById(R.id.btn_reserve).performClick();
		waitFor(() -> shadowOf(o).peekNextStartedActivity() != null);
		Intent i = shadowOf(o).getNextStartedActivity();
		OrderDetailActivity d = open(OrderDetailActivity.class, i);
		TextView detail = d.findViewById(R.id.txt_detail);
		waitFor(() -> detail.getText().length() > 0);
		// The detail screen loads the created order with the ￥594 total, the typed phone and the
		// one occupant picked on row 0.
		assertEquals("订单号：20261215009\n民宿：洱海边小院\n房型：标准双床房\n入住：2027-1-30\n离店：2027-2-2\n房间数：1间\n"
				+ "金额：￥594\n状态：待付款\n手机号：13800138000\n入住人：\n张伟 532901199001011234", detail.getText().toString());
		// Back on the detail returns 111. Fed to the form, it makes the form finish with a result
		// that in turn finishes the house screen, so all three screens close.
		d.findViewById(R.id.back).performClick();
		assertEquals(111, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());
		shadowOf(o).receiveResult(i, 111, null);
		assertTrue(o.isFinishing());
		shadowOf(house).receiveResult(form, shadowOf(o).getResultCode(), null);
		assertTrue(house.isFinishing());
	}

	@Test
	public void reserveRefusesMissingOccupantOrPhoneAndShowsServerRefusal() throws Exception {
		openForm();
		EditText phone = o.findViewById(R.id.edit_phone);
		View reserve = o.findViewById(R.id.btn_reserve);
		// Checks run in order: the occupant first, then an empty phone, then the phone's form,
		// where the ten-digit 1380013800 is refused.
		reserve.performClick();
		assertEquals("入住人不能为空", ShadowToast.getTextOfLatestToast());
		pick(0, 0);
		reserve.performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		phone.setText("1380013800");
		reserve.performClick();
		assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
		phone.setText("13800138000");
		// Once the house is removed from the server's data, the server refuses the order. Its
		// message becomes a toast and no detail screen opens.
		server.getData().getAsJsonArray("houses").remove(0);
		reserve.performClick();
		waitFor(() -> "房间不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(o).getNextStartedActivity());
	}
}
