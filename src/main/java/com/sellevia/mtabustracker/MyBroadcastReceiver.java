/*
 * On a boot-completed broadcast, reads the saved reminder rows and schedules weekly repeating
 * wake-up alarms again for them. Each distinct code goes to startAlert, which loads that code's
 * latest row into an AlarmModel. The morning and evening methods then give each chosen weekday its
 * own request code, and forDay works out the next date and time for that weekday and sets an alarm
 * (or cancels one) that starts Alarmservice. The db and context fields are shared state: onReceive
 * sets both and opens the database before any startAlert call, and closes it only after every code
 * has been handled.
 */
package com.sellevia.mtabustracker;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.dalletia.DataBase;
import com.galvevio.logger.Logger;
import com.galvevio.model.AlarmModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyBroadcastReceiver extends BroadcastReceiver {
	private DataBase db;
	String present, StopName, destinationName;

	String publishedLineName;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		String action = intent.getAction();

		// The database object is created on each broadcast, and the helpers below reach it through
		// this field.
		db = new DataBase(context);
		Logger.errorLog("in broadcast", "" + action + "");
		// Only boot completion leads to rescheduling; any other action is just logged.
		if (action.equals("android.intent.action.BOOT_COMPLETED")) {

			Logger.errorLog("ACTION_BOOT_COMPLETED", "yes");
			db.open();
			Cursor c;
			// Codes are trimmed and collected once each, so a code stored in several rows is
			// scheduled only once.
			ArrayList<String> validCodes = new ArrayList<String>();
			c = db.fetchAllAlerts("tbl_reminder", 0);

			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {

					while (!c.isAfterLast()) {
						// Column 3 of tbl_reminder holds the reminder code, the same column
						// startAlert reads into setCode.
						String code = c.getString(3);
						if (!validCodes.contains(code.trim())) {
							validCodes.add(code.trim());
						}
						c.moveToNext();

					}

				}
			}
			if (c != null) {
				c.close();
			}

			// Passing false means startAlert only sets alarms for the chosen days; no cancel path
			// runs during boot rescheduling.
			for (int i = 0; i < validCodes.size(); i++) {
				startAlert(validCodes.get(i), false);
			}

			// Closing comes after the loop because every startAlert call queries through this same
			// open db.
			db.close();
		}

	}

	/**
	 * Fetches the rows for one code and uses only the last row the cursor returns. Column order is
	 * 0 row number, 1 miles value, 2 uri, 3 code, 4 short name, 5 id, 6 morning time, 7 evening
	 * time, 8 to 14 Monday through Sunday, and 15 the miles flag. A cursor that is null or empty
	 * schedules nothing.
	 */
	private void startAlert(String code, boolean isNeedToUpdate) {
		int time = 10;

		Logger.errorLog("time interval change " + time + "");

		Cursor c = db.fetchAlert("tbl_reminder", 0, "code='" + code + "'");

		if (c != null && c.getCount() > 0) {
			c.moveToLast();

			AlarmModel alarmModel = new AlarmModel();
			alarmModel.setSrNo(c.getInt(0));
			alarmModel.setCode(c.getString(3));

			alarmModel.setId(c.getString(5));
			alarmModel.setMilesValue(c.getString(1));
			alarmModel.setTimeMorning(c.getString(6));
			alarmModel.setTimeEvening(c.getString(7));
			alarmModel.setShortName(c.getString(4));
			alarmModel.setUri(c.getString(2));

			// Boolean.valueOf is true only for the text "true", ignoring case; null or any other
			// text gives false, so a day with an unexpected stored value counts as not chosen.
			alarmModel.setMiles(Boolean.valueOf(c.getString(15)));

			alarmModel.setMonday(Boolean.valueOf(c.getString(8)));
			alarmModel.setTuesday(Boolean.valueOf(c.getString(9)));
			alarmModel.setWednesday(Boolean.valueOf(c.getString(10)));
			alarmModel.setThuresday(Boolean.valueOf(c.getString(11)));
			alarmModel.setFriday(Boolean.valueOf(c.getString(12)));
			alarmModel.setSaturday(Boolean.valueOf(c.getString(13)));
			alarmModel.setSunday(Boolean.valueOf(c.getString(14)));

			// Morning and evening are separate slots, and a row can have either, both or neither
			// scheduled.
			if (alarmModel.getTimeMorning() != null && alarmModel.getTimeMorning().length() > 0) {
				SetAlarmForMorningTime(alarmModel, isNeedToUpdate);
			}
			if (alarmModel.getTimeEvening() != null && alarmModel.getTimeEvening().length() > 0) {
				SetAlarmForEveningTime(alarmModel, isNeedToUpdate);
			}

		}

		if (c != null) {
			c.close();
		}

	}

	/**
	 * Each weekday's request code is the row number with a two-digit suffix: Monday 13 through
	 * Saturday 18 and Sunday 19. For example, row 5 on Monday gives "513", which parses to 513.
	 * Every suffix has two digits, so different row numbers never share an id. A row number above
	 * 21474836 pushes the id beyond int range, and parseInt then throws NumberFormatException. A
	 * chosen day is set; a day that is not chosen is cancelled only when isNeedToUpdate is true.
	 */
	private void SetAlarmForMorningTime(AlarmModel alarmModel, boolean isNeedToUpdate) {
		if (alarmModel != null) {

			int sr_no = alarmModel.getSrNo();

			String morningTime = alarmModel.getTimeMorning();

			if (morningTime != null && morningTime.trim().length() > 0) {

				String id;
				if (alarmModel.isSunday()) {

					id = sr_no + "" + 19;

					forDay(Integer.parseInt(id), Calendar.SUNDAY, morningTime, alarmModel, false);

				} else {
					// Cancelling needs the same id as the one used when the alarm was set. That is
					// why the unchosen branch rebuilds it the same way.
					if (isNeedToUpdate) {
						id = sr_no + "" + 19;
						forDay(Integer.parseInt(id), Calendar.SUNDAY, morningTime, alarmModel, true);
					}

				}
				if (alarmModel.isMonday()) {

					id = sr_no + "" + 13;
					forDay(Integer.parseInt(id), Calendar.MONDAY, morningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 13;
						forDay(Integer.parseInt(id), Calendar.MONDAY, morningTime, alarmModel, true);

					}

				}
				if (alarmModel.isTuesday()) {

					id = sr_no + "" + 14;

					forDay(Integer.parseInt(id), Calendar.TUESDAY, morningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 14;
						forDay(Integer.parseInt(id), Calendar.TUESDAY, morningTime, alarmModel, true);

					}

				}
				if (alarmModel.isWednesday()) {

					id = sr_no + "" + 15;
					forDay(Integer.parseInt(id), Calendar.WEDNESDAY, morningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 15;
						forDay(Integer.parseInt(id), Calendar.WEDNESDAY, morningTime, alarmModel, true);

					}

				}
				if (alarmModel.isThuresday()) {

					id = sr_no + "" + 16;
					forDay(Integer.parseInt(id), Calendar.THURSDAY, morningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 16;
						forDay(Integer.parseInt(id), Calendar.THURSDAY, morningTime, alarmModel, true);

					}

				}
				if (alarmModel.isFriday()) {

					id = sr_no + "" + 17;

					forDay(Integer.parseInt(id), Calendar.FRIDAY, morningTime, alarmModel, false);
				} else {

					if (isNeedToUpdate) {
						id = sr_no + "" + 17;

						forDay(Integer.parseInt(id), Calendar.FRIDAY, morningTime, alarmModel, true);
					}

				}
				if (alarmModel.isSaturday()) {

					id = sr_no + "" + 18;
					forDay(Integer.parseInt(id), Calendar.SATURDAY, morningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 18;
						forDay(Integer.parseInt(id), Calendar.SATURDAY, morningTime, alarmModel, true);

					}

				}

			}
		}
	}

	/**
	 * Same scheme as the morning set, but the tens digit is 2 (23 to 29).
	 */
	private void SetAlarmForEveningTime(AlarmModel alarmModel, boolean isNeedToUpdate) {

		// With the 2x suffixes, row 5 on Friday evening gets 527 while its Friday morning alarm is
		// 517, so both can be pending at once.
		if (alarmModel != null) {

			String eveningTime = alarmModel.getTimeEvening();
			int sr_no = alarmModel.getSrNo();

			if (eveningTime != null && eveningTime.trim().length() > 0) {

				String id;
				if (alarmModel.isSunday()) {

					id = sr_no + "" + 29;

					forDay(Integer.parseInt(id), Calendar.SUNDAY, eveningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 29;
						forDay(Integer.parseInt(id), Calendar.SUNDAY, eveningTime, alarmModel, true);
					}

				}
				if (alarmModel.isMonday()) {

					id = sr_no + "" + 23;

					forDay(Integer.parseInt(id), Calendar.MONDAY, eveningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 23;
						forDay(Integer.parseInt(id), Calendar.MONDAY, eveningTime, alarmModel, true);

					}

				}
				if (alarmModel.isTuesday()) {

					id = sr_no + "" + 24;

					forDay(Integer.parseInt(id), Calendar.TUESDAY, eveningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 24;

						forDay(Integer.parseInt(id), Calendar.TUESDAY, eveningTime, alarmModel, true);

					}

				}
				if (alarmModel.isWednesday()) {

					id = sr_no + "" + 25;

					forDay(Integer.parseInt(id), Calendar.WEDNESDAY, eveningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 25;
						forDay(Integer.parseInt(id), Calendar.WEDNESDAY, eveningTime, alarmModel, true);

					}

				}
				if (alarmModel.isThuresday()) {

					id = sr_no + "" + 26;

					forDay(Integer.parseInt(id), Calendar.THURSDAY, eveningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {
						id = sr_no + "" + 26;

						forDay(Integer.parseInt(id), Calendar.THURSDAY, eveningTime, alarmModel, true);

					}

				}
				if (alarmModel.isFriday()) {
					id = sr_no + "" + 27;

					forDay(Integer.parseInt(id), Calendar.FRIDAY, eveningTime, alarmModel, false);
				} else {

					if (isNeedToUpdate) {

						id = sr_no + "" + 27;
						forDay(Integer.parseInt(id), Calendar.FRIDAY, eveningTime, alarmModel, true);
					}

				}
				if (alarmModel.isSaturday()) {

					id = sr_no + "" + 28;

					forDay(Integer.parseInt(id), Calendar.SATURDAY, eveningTime, alarmModel, false);

				} else {
					if (isNeedToUpdate) {

						id = sr_no + "" + 28;
						forDay(Integer.parseInt(id), Calendar.SATURDAY, eveningTime, alarmModel, true);
					}

				}

			}
		}

	}

	/**
	 * Finds the next time the clock shows hour:minute on alarmDay. alarmDay uses Calendar's
	 * numbering, 1 for Sunday through 7 for Saturday. The result is registered as a weekly
	 * repeating alarm, or the matching alarm is cancelled.
	 */
	@SuppressLint("SimpleDateFormat")
	private void forDay(int alarmId, int alarmDay, String time, AlarmModel alarmModel, Boolean isNeedToCancel) {

		int hour = 0, minute = 0;
		// Expects 12-hour text with a marker, such as "07:30 PM", which getHours turns into 19.
		// The AM/PM marker is English whatever the device's language. If parsing fails, hour and
		// minute stay 0 and the alarm targets midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

		try {
			Date formatedTime = formatter.parse(time);
			hour = formatedTime.getHours();

			minute = formatedTime.getMinutes();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// hourToset and minuteToSet hold the same values as hour and minute.
		int addDate = 0;
		int hourToset = hour;
		int minuteToSet = minute;
		Calendar calendar = Calendar.getInstance(); // Current Date
		int todayDay = calendar.get(Calendar.DAY_OF_WEEK); // 1 for sunday
		Log.e("todayDay", "" + todayDay);
		Log.e("alarmDay", "" + alarmDay);
		Log.e("hour", "" + hour);
		Log.e("minute", "" + minute);
		Log.e("calendar.get(Calendar.HOUR_OF_DAY)", "" + calendar.get(Calendar.HOUR_OF_DAY));
		Log.e("calendar.get(Calendar.MINUTE)", "" + calendar.get(Calendar.MINUTE));
		// On the alarm's own weekday, a time still ahead today is used today. Otherwise it moves
		// seven days on. For example, with the time now 08:30, an alarm at 08:45 fires today,
		// while one at 08:30 or at 07:00 fires next week. A match on the hour alone is not enough;
		// the minute must also be later than now.
		if (todayDay == alarmDay) {
			if (hour >= calendar.get(Calendar.HOUR_OF_DAY)) {

				if (hour == calendar.get(Calendar.HOUR_OF_DAY)) {
					if (minute > calendar.get(Calendar.MINUTE)) {
						calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DATE), hourToset, minuteToSet);
					} else {
						calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DATE), hourToset, minuteToSet);
						calendar.add(Calendar.DATE, 7);
					}

				} else {

					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DATE), hourToset, minuteToSet);
				}

			} else {
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
						hourToset, minuteToSet);
				calendar.add(Calendar.DATE, 7);
			}
			// calendar.set with year to minute leaves the seconds and milliseconds from
			// getInstance in place, so these lines zero them to make the alarm fire on the exact
			// minute.
			calendar.set(Calendar.HOUR_OF_DAY, hourToset);
			calendar.set(Calendar.MINUTE, minuteToSet);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

		} else if (todayDay - alarmDay < 0) {
			addDate = alarmDay - todayDay;
			calendar.add(Calendar.DATE, addDate);
			calendar.set(Calendar.HOUR_OF_DAY, hourToset);
			calendar.set(Calendar.MINUTE, minuteToSet);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

		} else {

			// The alarm day is earlier in the week, so the count wraps into next week. For
			// example, if today is Wednesday (4) and the alarm is Monday (2), the date moves 7 -
			// (4 - 2) = 5 days ahead.
			addDate = 7 - (todayDay - alarmDay);

			calendar.add(Calendar.DATE, addDate);
			calendar.set(Calendar.HOUR_OF_DAY, hourToset);
			calendar.set(Calendar.MINUTE, minuteToSet);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		long alarmTime = calendar.getTimeInMillis();
		// Repeats every seven days, so each weekday alarm fires once a week at its set time.
		long timeInterval = AlarmManager.INTERVAL_DAY * 7;

		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = new Intent(context, Alarmservice.class);

		alarmIntent.putExtra("uriStop", alarmModel.getUri());
		alarmIntent.putExtra("Code", alarmModel.getCode());
		alarmIntent.putExtra("Id", alarmModel.getId());
		alarmIntent.putExtra("ShortName", alarmModel.getShortName());
		alarmIntent.putExtra("isMile", alarmModel.isMiles());
		Logger.errorLog("in start alarm", "yes");
		alarmIntent.putExtra("alarmid", alarmId);

		Log.e("alarm id", "" + alarmId);
		// PendingIntent matching ignores extras, so cancel finds the alarm by request code and
		// target alone; the target is the same service as in SetAlarm and Alarms, so their later
		// edits and deletes cancel these alarms too. With flags 0, an existing match keeps its
		// original extras.
		PendingIntent pi = PendingIntent.getService(context, alarmId, alarmIntent, 0);

		// Setting and cancelling both build pi the same way, so cancel removes the alarm
		// registered under alarmId.
		if (!isNeedToCancel) {
			Logger.errorLog("in start alarm", "yes");

			manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, timeInterval, pi);
		} else {
			Logger.errorLog("in CANCEL alarm", "yes");

			manager.cancel(pi);
		}

	}
}
