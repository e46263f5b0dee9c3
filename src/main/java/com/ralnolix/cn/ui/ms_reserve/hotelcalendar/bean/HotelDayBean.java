package com.ralnolix.cn.ui.ms_reserve.hotelcalendar.bean;

import java.io.Serializable;
import java.util.Calendar;

/** One calendar day; month is 0-based as in Calendar. */
public class HotelDayBean implements Serializable {
	private int year;
	private int month;
	private int day;

	public HotelDayBean(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** The day that comes the given number of days after today. */
	public static HotelDayBean afterToday(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new HotelDayBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
