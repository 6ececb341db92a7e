/*
 * Lets the user set weekly reminders for one bus stop, whose details arrive in the launching
 * intent's extras, and registers them with AlarmManager. On save, onClick checks that a morning or
 * evening time, a mile distance and at least one weekday were chosen. It then inserts or updates a
 * row in tbl_reminder keyed by the stop code. startAlert reads that row back to get its row
 * number. SetAlarmForMorningTime and SetAlarmForEveningTime turn each day into a forDay call that
 * schedules a weekly repeating wake-up for Alarmservice or, on update, cancels days no longer
 * chosen. Time text is written by timePicker in the same "hh:mm a" shape that forDay parses.
 */
package com.sellevia.mtabustracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalletia.DataBase;
import com.galvevio.logger.Logger;
import com.galvevio.model.AlarmModel;
import com.rey.material.widget.CheckBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Owns the DataBase opened in onCreate and closed in onDestroy. The day flags and isMile are
 * filled at save time and read later by the insert, update and forDay steps.
 */
public class SetAlarm extends Activity implements View.OnClickListener {
	private Spinner spnr_remindbymile;
	private int hour;
	private int min;
	private Calendar cal;
	private TextView txt_mrngbus;
	private TextView txt_eveningbus;
	

	private String UriStop;
	private String code;
	private String Id;
	private String shortName;
	private String StopName;

	/**
	 * Set by timePicker so the shared time listener knows which of the two time fields to fill.
	 */
	boolean ismor;
	/**
	 * Day flags are copied from the checkboxes by cbCheck on each save. They are written into the
	 * stored row and decide whether a reminder may be saved at all.
	 */
	private boolean isMon = false;
	private boolean isTue = false;
	private boolean isWed = false;
	private boolean isThur = false;
	private boolean isFri = false;
	private boolean isSat = false;
	/**
	 * Set to true on every save before the row is written, and sent to Alarmservice as the isMile
	 * extra.
	 */
	private boolean isMile = false;
	private boolean isSun = false;
	private DataBase db;
	/**
	 * Cursor shared by onClick and startAlert; each path closes it before going on.
	 */
	Cursor c;
	private String itemMiles;
	Typeface font;
	ArrayAdapter<String> adapter_state;
	/**
	 * Position 0 is a placeholder, so onClick only accepts a selection above 0 and stores the
	 * chosen entry's text as the miles value.
	 */
	String[] statusList = { "Select Miles", "0.5 miles away",
			"0.6 miles away", "0.7 miles away", "0.8 miles away",
			"0.9 miles away", "1.0 miles away", "1.1 miles away",
			"1.2 miles away", "1.3 miles away", "1.4 miles away",
			"1.5 miles away", "1.6 miles away", "1.7 miles away",
			"1.8 miles away", "1.9 miles away", "2.0 miles away",
			"2.1 miles away", "2.2 miles away", "2.3 miles away",
			"2.4 miles away", "2.5 miles away", "2.6 miles away",
			"2.7 miles away", "2.8 miles away", "2.9 miles away",
			"3.0 miles away" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm);
		db = new DataBase(SetAlarm.this);
		db.open();
		// Stop details come from the launching intent; without extras these fields stay null, and
		// the saved row and alarm extras then carry nulls.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			code = b.getString("code");
			Id = b.getString("id");
			shortName = b.getString("ShortName");
			StopName = b.getString("StopName");
		}
		txt_mrngbus = (TextView) findViewById(R.id.txt_mrngbus);
		txt_mrngbus.setOnClickListener(this);
		txt_eveningbus = (TextView) findViewById(R.id.txt_eveningbus);
		txt_eveningbus.setOnClickListener(this);

		spnr_remindbymile = (Spinner) findViewById(R.id.spn_remindbymiles);
		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);

		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		cal = Calendar.getInstance();
		hour = cal.get(Calendar.HOUR_OF_DAY);
		min = cal.get(Calendar.MINUTE);
		// Stop-monitoring query for this stop code, saved with the reminder and passed to
		// Alarmservice as uriStop.
		UriStop = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef="
				+ code;

		// Renders spinner rows, both closed and dropped down, with the MyriadPro-Light font loaded
		// from assets.
		adapter_state = new ArrayAdapter<String>(this, R.layout.spinner_text,
				statusList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				font = Typeface.createFromAsset(getAssets(),
						"MyriadPro-Light.otf");
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setTypeface(null, Typeface.BOLD);
				v.setTypeface(font);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				font = Typeface.createFromAsset(getAssets(),
						"MyriadPro-Light.otf");
				TextView v = (TextView) super.getView(position, convertView,
						parent);
				v.setTypeface(null, Typeface.BOLD);
				v.setTypeface(font);
				return v;

			}
		};
		adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnr_remindbymile.setAdapter(adapter_state);
		spnr_remindbymile
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						spnr_remindbymile.setSelection(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the open in onCreate; any database call after destroy would hit a null
		// reference.
		db.close();
		db = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_alarm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_cancel:
			Animation animAlpha = AnimationUtils.loadAnimation(this,
					R.animator.anim_1);
			v.startAnimation(animAlpha);
			finish();
			break;
		case R.id.btn_save:
			Animation animAlpha1 = AnimationUtils.loadAnimation(this,
					R.animator.anim_1);
			v.startAnimation(animAlpha1);
			String morningTime = txt_mrngbus.getText().toString();
			String eveningTime = txt_eveningbus.getText().toString();
			// Must run before the day test below and before the row values are built, because both
			// read the day flags it fills.
			cbCheck();
			isMile = true;

			// Checks run in order: a time, then a distance, then a day. The first one missing
			// shows its toast, and nothing is saved or scheduled.
			if ((morningTime != null && morningTime.trim().length() > 0)
					|| (eveningTime != null && eveningTime.trim().length() > 0)) {
				if (spnr_remindbymile.getSelectedItemPosition() > 0) {
					itemMiles = spnr_remindbymile.getSelectedItem().toString()
							.trim();
					if (isMon || isTue || isWed || isThur || isFri || isSat
							|| isSun) {
						// Looks up an existing reminder for this stop code; doubling single quotes
						// keeps the code inside the quoted SQL literal. Updating instead of
						// inserting keeps one reminder per stop code.
						c = db.fetchAlert("tbl_reminder", 0,
								"" + "code='" + String.valueOf(code).replace("'", "''") + "'");
						if (c != null && c.getCount() > 0) {
							// update data
							Toast.makeText(getApplicationContext(),
									"Previous Record Found Need to update", Toast.LENGTH_SHORT)
									.show();
							// If several rows share the code, the last one is the one updated and
							// scheduled.
							c.moveToLast();
							int sr_no = c.getInt(0);
							if (c != null) {
								c.close();
							}
							updateReminderDataInDatabase("", itemMiles, UriStop,
									code, morningTime, eveningTime, sr_no);
							// Passing true makes scheduling cancel the alarms of days now
							// unchecked, since the old row may have had them.
							startAlert(UriStop, code, true);
						} else {
							if (c != null) {
								c.close();
							}
							// insert data
							addReminderDataInDatabase("", itemMiles, UriStop,
									code, morningTime, eveningTime);
							// A new row has no earlier alarms, so nothing needs cancelling.
							startAlert(UriStop, code, false);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"You have to set at least one day for reminder.",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"You have to set stop distance for reminder.",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"You have set at least one time, Morning or Evening.",
						Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.txt_eveningbus:
			timePicker(false);
			break;
		case R.id.txt_mrngbus:
			timePicker(true);
			break;

		default:
			// Do nothing.
			break;
		}
	}

	/**
	 * Re-reads the saved row rather than using the form values, because after an insert only the
	 * database knows the new row number used in alarm ids. Columns are read by index: 0 row
	 * number, 1 miles, 2 URI, 3 code, 4 short name, 5 id, 6 and 7 morning and evening times, 8 to
	 * 14 Monday through Sunday, 15 the mile flag. The activity finishes even if no row is found.
	 */
	private void startAlert(String uriStop, String code, boolean isNeedToUpdate)
	{
		c = null;
		c = db.fetchAlert("tbl_reminder", 0, "" + "code='" + String.valueOf(code).replace("'", "''")
				+ "'");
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
			// Flags were stored with String.valueOf, so Boolean.valueOf turns "true" back into
			// true and anything else into false.
			alarmModel.setMiles(Boolean.valueOf(c.getString(15)));
			alarmModel.setMonday(Boolean.valueOf(c.getString(8)));
			alarmModel.setTuesday(Boolean.valueOf(c.getString(9)));
			alarmModel.setWednesday(Boolean.valueOf(c.getString(10)));
			alarmModel.setThuresday(Boolean.valueOf(c.getString(11)));
			alarmModel.setFriday(Boolean.valueOf(c.getString(12)));
			alarmModel.setSaturday(Boolean.valueOf(c.getString(13)));
			alarmModel.setSunday(Boolean.valueOf(c.getString(14)));

			// Morning and evening are handled on their own; an empty time skips its whole set of
			// alarms, including the cancellations.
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
		Toast.makeText(getApplicationContext(), "Alarm Set", Toast.LENGTH_SHORT).show();
		SetAlarm.this.finish();
	}
	
	/**
	 * Alarm ids are the row number with two digits appended. The first digit is 1 for morning; the
	 * second is 3 to 8 for Monday to Saturday and 9 for Sunday. For row 5, Monday morning is 513
	 * and Sunday morning 519. Checked days are scheduled, and unchecked days are cancelled only
	 * when isNeedToUpdate is set. The joined digits must fit in an int, so Integer.parseInt throws
	 * for row numbers above 21474836.
	 */
	private void SetAlarmForMorningTime(AlarmModel alarmModel, boolean isNeedToUpdate) {
		if (alarmModel != null) {
			int sr_no = alarmModel.getSrNo();
			String timeMorning = alarmModel.getTimeMorning();
			if (timeMorning != null && timeMorning.trim().length() > 0) {
				if (alarmModel.isSunday()) {
					String alarmId = sr_no + "19";
					forDay(Integer.parseInt(alarmId), Calendar.SUNDAY,
							timeMorning, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "19";
					forDay(Integer.parseInt(alarmId), Calendar.SUNDAY,
							timeMorning, true);
				}
				if (alarmModel.isMonday()) {
					String alarmId = sr_no + "13";
					forDay(Integer.parseInt(alarmId), Calendar.MONDAY,
							timeMorning, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "13";
					forDay(Integer.parseInt(alarmId), Calendar.MONDAY,
							timeMorning, true);
				}
				if (alarmModel.isTuesday()) {
					String alarmId = sr_no + "14";
					forDay(Integer.parseInt(alarmId), Calendar.TUESDAY,
							timeMorning, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "14";
					forDay(Integer.parseInt(alarmId), Calendar.TUESDAY,
							timeMorning, true);
				}
				if (alarmModel.isWednesday()) {
					String alarmId = sr_no + "15";
					forDay(Integer.parseInt(alarmId), Calendar.WEDNESDAY,
							timeMorning, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "15";
					forDay(Integer.parseInt(alarmId), Calendar.WEDNESDAY,
							timeMorning, true);
				}
				if (alarmModel.isThuresday()) {
					String alarmId = sr_no + "16";
					forDay(Integer.parseInt(alarmId), Calendar.THURSDAY,
							timeMorning, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "16";
					forDay(Integer.parseInt(alarmId), Calendar.THURSDAY,
							timeMorning, true);
				}
				if (alarmModel.isFriday()) {
					String alarmId = sr_no + "17";
					forDay(Integer.parseInt(alarmId), Calendar.FRIDAY,
							timeMorning, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "17";
					forDay(Integer.parseInt(alarmId), Calendar.FRIDAY,
							timeMorning, true);
				}
				if (alarmModel.isSaturday()) {
					String alarmId = sr_no + "18";
					forDay(Integer.parseInt(alarmId), Calendar.SATURDAY,
							timeMorning, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "18";
					forDay(Integer.parseInt(alarmId), Calendar.SATURDAY,
							timeMorning, true);
				}
			}
		}
	}

	/**
	 * Uses the same scheme as the morning method but with a leading 2. For row 5, Monday evening
	 * is 523 and Sunday evening 529, so a row's morning and evening alarms never share an id.
	 */
	private void SetAlarmForEveningTime(AlarmModel alarmModel, boolean isNeedToUpdate) {
		if (alarmModel != null) {
			String eveningTime = alarmModel.getTimeEvening();
			int sr_no = alarmModel.getSrNo();
			if (eveningTime != null && eveningTime.trim().length() > 0) {
				if (alarmModel.isSunday()) {
					String alarmId = sr_no + "29";
					forDay(Integer.parseInt(alarmId), Calendar.SUNDAY,
							eveningTime, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "29";
					forDay(Integer.parseInt(alarmId), Calendar.SUNDAY,
							eveningTime, true);
				}
				if (alarmModel.isMonday()) {
					String alarmId = sr_no + "23";
					forDay(Integer.parseInt(alarmId), Calendar.MONDAY,
							eveningTime, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "23";
					forDay(Integer.parseInt(alarmId), Calendar.MONDAY,
							eveningTime, true);
				}
				if (alarmModel.isTuesday()) {
					String alarmId = sr_no + "24";
					forDay(Integer.parseInt(alarmId), Calendar.TUESDAY,
							eveningTime, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "24";
					forDay(Integer.parseInt(alarmId), Calendar.TUESDAY,
							eveningTime, true);
				}
				if (alarmModel.isWednesday()) {
					String alarmId = sr_no + "25";
					forDay(Integer.parseInt(alarmId), Calendar.WEDNESDAY,
							eveningTime, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "25";
					forDay(Integer.parseInt(alarmId), Calendar.WEDNESDAY,
							eveningTime, true);
				}
				if (alarmModel.isThuresday()) {
					String alarmId = sr_no + "26";
					forDay(Integer.parseInt(alarmId), Calendar.THURSDAY,
							eveningTime, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "26";
					forDay(Integer.parseInt(alarmId), Calendar.THURSDAY,
							eveningTime, true);
				}
				if (alarmModel.isFriday()) {
					String alarmId = sr_no + "27";
					forDay(Integer.parseInt(alarmId), Calendar.FRIDAY,
							eveningTime, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "27";
					forDay(Integer.parseInt(alarmId), Calendar.FRIDAY,
							eveningTime, true);
				}
				if (alarmModel.isSaturday()) {
					String alarmId = sr_no + "28";
					forDay(Integer.parseInt(alarmId), Calendar.SATURDAY,
							eveningTime, false);
				} else if (isNeedToUpdate) {
					String alarmId = sr_no + "28";
					forDay(Integer.parseInt(alarmId), Calendar.SATURDAY,
							eveningTime, true);
				}
			}
		}
	}

	/**
	 * Finds the next date on alarmDay at the given clock time, then either registers a weekly
	 * repeating RTC_WAKEUP alarm there or cancels the alarm with that id. If time does not parse
	 * as "hh:mm a", hour and minute stay 0 and the alarm lands at midnight. The intent extras come
	 * from this activity's fields, not from the row, so onCreate must have filled them.
	 */
	@SuppressLint("SimpleDateFormat")
	private void forDay(int alarmId, int alarmDay, String time, Boolean isNeedToCancel) {
		int hour = 0;
		int minute = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
		try {
			// For example, "07:30 PM" parses to hour 19, minute 30.
			Date formatedTime = formatter.parse(time);
			hour = formatedTime.getHours();
			minute = formatedTime.getMinutes();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();

		int todayDay = calendar.get(Calendar.DAY_OF_WEEK);

		Log.e("todayDay", "" + todayDay);
		Log.e("alarmDay", "" + alarmDay);
		Log.e("hour", "" + hour);
		Log.e("minute", "" + minute);
		Log.e("calendar.get(Calendar.HOUR_OF_DAY)", ""
				+ calendar.get(Calendar.HOUR_OF_DAY));
		Log.e("calendar.get(Calendar.MINUTE)", ""
				+ calendar.get(Calendar.MINUTE));

		// On the same day, today counts only if the time is still ahead. An equal hour and minute
		// counts as passed and moves a week on.
		if (todayDay == alarmDay) { // if alarm is for today
			if (hour >= calendar.get(Calendar.HOUR_OF_DAY)) { // if alarm hour
																// is not before
																// the current
																// hour
				if (hour == calendar.get(Calendar.HOUR_OF_DAY)) { // if hours
																	// are same
					if (minute > calendar.get(Calendar.MINUTE)) { // minutes are
																	// still to
																	// come:
																	// schedule
																	// for today
						calendar.set(calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DATE), hour, minute);
					} else {// minutes are already past: schedule next week
						calendar.set(calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DATE), hour, minute);
						calendar.add(Calendar.DATE, 7);
					}
				} else { // alarm hour comes later today
					calendar.set(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DATE), hour, minute);
				}
			} else { // if alarm is for today and hours are past
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE), hour, minute);
				calendar.add(Calendar.DATE, 7);
			}

			// The date is already fixed above; these sets also zero the seconds and milliseconds
			// so the alarm fires on the minute.
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

		} else { // if alarm is for other day
			// Calendar numbers Sunday as 1 through Saturday as 7. With today Monday (2) and the
			// alarm on Friday (6), 2 - 6 is negative, so 4 days are added.
			if ((todayDay - alarmDay) < 0) { // if alarm day is later this week
				int needToAddDays = alarmDay - todayDay;
				calendar.add(Calendar.DATE, needToAddDays);

				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

			} else { // alarm day has already passed this week: schedule next week
				// With today Wednesday (4) and the alarm on Monday (2), 7 - 2 gives 5 days,
				// landing on next Monday.
				int needToAddDays = 7 - (todayDay - alarmDay);
				calendar.add(Calendar.DATE, needToAddDays);

				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
			}
		}

		Log.e("YEAR", "" + calendar.get(Calendar.YEAR));
		Log.e("MONTH", "" + calendar.get(Calendar.MONTH));
		Log.e("DATE", "" + calendar.get(Calendar.DATE));
		Log.e("HOUR_OF_DAY", "" + calendar.get(Calendar.HOUR_OF_DAY));
		Log.e("MINUTE", "" + calendar.get(Calendar.MINUTE));
		Log.e("SECOND", "" + calendar.get(Calendar.SECOND));

		long alarmTime = calendar.getTimeInMillis();
		long timeInterval = 0;
		// One week in milliseconds, 604800000, which still fits in int arithmetic.
		timeInterval = 7 * 24 * 60 * 60 * 1000;
		Log.e("alarmTime", "" + alarmTime);

		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(getApplicationContext(),
				Alarmservice.class);
		alarmIntent.putExtra("uriStop", UriStop);
		alarmIntent.putExtra("Code", code);
		alarmIntent.putExtra("Id", Id);
		alarmIntent.putExtra("ShortName", shortName);
		alarmIntent.putExtra("isMile", isMile);
		Logger.errorLog("in start alarm", "yes");
		// Here alarm id can be used to pick out a particular alarm later
		alarmIntent.putExtra("alarmid", alarmId);
		Log.e("alarm id", "" + alarmId);

		// The request code alarmId tells the per-day alarms apart. PendingIntent matching ignores
		// extras, so a later cancel with the same id and target service finds this one.
		PendingIntent pi = PendingIntent.getService(getApplicationContext(),
				alarmId, alarmIntent, 0);

		// Setting an alarm again with a matching PendingIntent replaces the earlier one in
		// AlarmManager, so re-saving a day moves that alarm rather than adding a second.
		if (!isNeedToCancel) {
			Logger.errorLog("in start alarm", "yes");
			manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
					timeInterval, pi);

		} else {
			Logger.errorLog("in CANCEL alarm", "yes");
			manager.cancel(pi);
		}
	}

	private void addReminderDataInDatabase(String itemStop, String itemMiles,
			String uriStop, String code, String morningTime, String eveningTime) {
		// Value order matches what startAlert reads back, one place after the row number in column
		// 0.
		String[] values = { itemMiles, UriStop, code,
				shortName, Id, morningTime, eveningTime, String.valueOf(isMon),
				String.valueOf(isTue), String.valueOf(isWed),
				String.valueOf(isThur), String.valueOf(isFri),
				String.valueOf(isSat), String.valueOf(isSun),
				String.valueOf(isMile), StopName };
		db.createAlert("tbl_reminder", 0, values);
	}

	private void updateReminderDataInDatabase(String itemStop,
			String itemMiles, String uriStop, String code, String morningTime,
			String eveningTime, int sr_no) {
		String[] values = { itemMiles, UriStop, code,
				shortName, Id, morningTime, eveningTime, String.valueOf(isMon),
				String.valueOf(isTue), String.valueOf(isWed),
				String.valueOf(isThur), String.valueOf(isFri),
				String.valueOf(isSat), String.valueOf(isSun),
				String.valueOf(isMile), StopName };
		// Overwrites the row that onClick found by code, keeping its row number so the alarm ids
		// stay the same.
		db.updateAlert("tbl_reminder", 0, sr_no, values);
	}

	/**
	 * Reads the seven checkboxes at save time rather than tracking clicks, so the flags match what
	 * is on screen when saving.
	 */
	private void cbCheck() {
		CheckBox cb_mon = (CheckBox) findViewById(R.id.cb_monday);
		CheckBox cb_tue = (CheckBox) findViewById(R.id.cb_tueday);
		CheckBox cb_wed = (CheckBox) findViewById(R.id.cb_wedday);
		CheckBox cb_thur = (CheckBox) findViewById(R.id.cb_thuday);
		CheckBox cb_fri = (CheckBox) findViewById(R.id.cb_friday);
		CheckBox cb_sat = (CheckBox) findViewById(R.id.cb_satday);
		CheckBox cb_sun = (CheckBox) findViewById(R.id.cb_sunday);
		isMon = cb_mon.isChecked();
		isTue = cb_tue.isChecked();
		isWed = cb_wed.isChecked();
		isThur = cb_thur.isChecked();
		isFri = cb_fri.isChecked();
		isSat = cb_sat.isChecked();
		isSun = cb_sun.isChecked();
	}

	/**
	 * Opens a 12-hour time picker that starts at the current time. The choice is written as "hh:mm
	 * AM/PM" into the morning or evening field, the format forDay parses.
	 */
	public void timePicker(boolean isMorning) {
		ismor = isMorning;
		Calendar myCalendar = Calendar.getInstance();

		TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String am_pm = "";
				myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				myCalendar.set(Calendar.MINUTE, minute);
				if (myCalendar.get(Calendar.AM_PM) == Calendar.AM)
					am_pm = "AM";
				else if (myCalendar.get(Calendar.AM_PM) == Calendar.PM)
					am_pm = "PM";
				String strHrsToShow = null;
				// Calendar.HOUR is 0 for noon and midnight, so it is shown as 12: 00:05 becomes
				// "12:05 AM" and 13:45 becomes "01:45 PM".
				if (myCalendar.get(Calendar.HOUR) == 0) {
					strHrsToShow = "12";
				} else {
					strHrsToShow = myCalendar.get(Calendar.HOUR) + "";
				}
				if (ismor) {
					txt_mrngbus.setText(String.format("%02d:%02d %s",
							Integer.parseInt(strHrsToShow),
							myCalendar.get(Calendar.MINUTE), am_pm));
				} else {
					txt_eveningbus.setText(String.format("%02d:%02d %s",
							Integer.parseInt(strHrsToShow),
							myCalendar.get(Calendar.MINUTE), am_pm));
				}
			}
		};
		new TimePickerDialog(this, mTimeSetListener,
				myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
				false).show();
	}

	/**
	 * Cancels one alarm by id, using an intent aimed at Alarmservice like the one forDay builds.
	 * Only the id and the target decide the match, so the extras copied from alarmModel do not
	 * change what is cancelled.
	 */
	public void cancelAlarm(AlarmModel alarmModel, int alarmId) {
		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(getApplicationContext(),
				Alarmservice.class);
		alarmIntent.putExtra("uriStop", alarmModel.getUri());
		alarmIntent.putExtra("Code", alarmModel.getCode());
		alarmIntent.putExtra("Id", alarmModel.getId());
		alarmIntent.putExtra("ShortName", alarmModel.getShortName());
		alarmIntent.putExtra("isMile", alarmModel.isMiles());
		Logger.errorLog("in start alarm", "yes");
		// Here alarm id can be used to pick out a particular alarm later
		alarmIntent.putExtra("alarmid", alarmId);
		Log.e("alarm id", "" + alarmId);

		PendingIntent pi = PendingIntent.getService(getApplicationContext(),
				alarmId, alarmIntent, 0);
		manager.cancel(pi);
	}

}
