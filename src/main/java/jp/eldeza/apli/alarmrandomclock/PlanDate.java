/*
 * Holds one alarm plan as an hour, minute and status, plus the concrete Calendar moment they map
 * to. The constructor calls makeCalendar, which places that moment today or, if today's one-minute
 * window has already ended, tomorrow. MainService compares this Calendar with the current time to
 * decide whether the plan is due. getConfirm renders the moment as a digit string.
 */
package jp.eldeza.apli.alarmrandomclock;

import java.util.Calendar;

class PlanDate {

	private int hour; //時
	private int minute; //分
	private int status; //状態
	/**
	 * Built by makeCalendar; setHour and setMinute do not rebuild it, so it keeps the old moment
	 * until makeCalendar runs again.
	 */
	private Calendar cal = null;

	public static final int STATUS_STILL = 0; //未来の予定
	public static final int STATUS_PAST = 1; //過去の予定

	public PlanDate(int h, int m, int s) throws Exception {
		this.hour = h;
		this.minute = m;
		this.status = s;
		this.makeCalendar();
	}

	/**
	 * This joins year, month, day, hour and minute, padding the last four to two digits.
	 * Calendar.MONTH is zero-based and the hour is HOUR_OF_DAY (0-23), so month index 3, day 5,
	 * hour 21 and minute 7 append "03052107".
	 */
	public String getConfirm() {
		int year = this.cal.get(Calendar.YEAR);
		int month = this.cal.get(Calendar.MONTH);
		int day = this.cal.get(Calendar.DATE);
		int hour = this.cal.get(Calendar.HOUR_OF_DAY);
		int minute = this.cal.get(Calendar.MINUTE);

		String semiYear = "";
		semiYear += year;
		String semiMonth = "";
		semiMonth += month;
		String semiDay = "";
		semiDay += day;
		String semiHour = "";
		semiHour += hour;
		String semiMinute = "";
		semiMinute += minute;

		if (semiMonth.length() == 1) {
			semiYear += "0";
		}
		semiYear += semiMonth;

		if (semiDay.length() == 1) {
			semiYear += "0";
		}
		semiYear += semiDay;

		if (semiHour.length() == 1) {
			semiYear += "0";
		}
		semiYear += semiHour;

		if (semiMinute.length() == 1) {
			semiYear += "0";
		}
		semiYear += semiMinute;
		return semiYear;
	}

	/**
	 * Seconds are set to 0 while milliseconds keep the value from Calendar.getInstance. Example:
	 * at 08:30 a plan for 08:00 has a window ending 08:01, which is before now, so cal moves to
	 * tomorrow 08:00 and status becomes STATUS_STILL; a plan for 08:30 stays today. Adding a day
	 * to cal3 rolls over month and year, e.g. 31 December becomes 1 January.
	 */
	public void makeCalendar() throws Exception {

		// 現在時刻を保持
		this.cal = Calendar.getInstance();

		// 現在時刻に設定してlimitの意味をもたせよう
		Calendar cal2 = Calendar.getInstance();

		// 今の時刻も確認しとく
		Calendar cal3 = Calendar.getInstance();

		//　時分以外は現在時刻と一致させる
		this.cal.set(this.cal.get(Calendar.YEAR) , this.cal.get(Calendar.MONTH) ,
					this.cal.get(Calendar.DAY_OF_MONTH), this.hour , this.minute , 0);
		cal2.set(this.cal.get(Calendar.YEAR) , this.cal.get(Calendar.MONTH) ,
					this.cal.get(Calendar.DAY_OF_MONTH), this.hour , this.minute , 0);

		//　加算しておく
		cal2.add(Calendar.MINUTE, 1);

	    // cal3 が cal2 より未来だったら翌日に設定する
	    if (cal2.compareTo(cal3) == -1) {
	    	// 今日を取得してさらに1日追加してセットする
	    	// 1.今日を取得
	    	cal3.add(Calendar.DATE, 1);
	    	// 2.今日の1日加算したやつと時分をセット
	        this.cal.set(cal3.get(Calendar.YEAR), cal3.get(Calendar.MONTH)
	        		, cal3.get(Calendar.DATE), this.hour , this.minute , 0);

	        this.status = PlanDate.STATUS_STILL;
	    }
	}

	/**
	 * Moves the moment exactly one calendar day later, leaving hour, minute and status untouched.
	 */
	public void updateCalendar() throws Exception {
		// 1日追加を実現するために毎日固定の時刻と変化する日を加算していく
		this.cal.add(Calendar.DATE, 1);
	}

	/**
	 * Returns the held Calendar itself, so a caller that modifies it changes this plan's moment.
	 */
	public Calendar getCalendar() {
		return this.cal;
	}

	public int getHour() {
		return this.hour;
	}

	public int getMinute() {
		return this.minute;
	}

	public int getStatus() {
		return this.status;
	}

	public void setHour(int h) {
		this.hour = h;
	}

	public void setMinute(int m) {
		this.minute = m;
	}

	public void setStatus(int s) {
		this.status = s;
	}
}
