/*
 * Shows the saved stop reminders from the "tbl_reminder" table as a list of rows and lets the user
 * delete or edit each one. Deleting cancels the row's alarms through stopAlert and then deletes
 * the record. Editing opens a dialog filled from the row, writes the result back with updateAlert,
 * reschedules with startAlert and rebuilds the list with getAlarms. Scheduling ends in forDay,
 * which finds the next date for a weekday and time and registers a weekly repeating AlarmManager
 * alarm that starts Alarmservice. The dialog copies row values into instance fields, which forDay
 * later puts into the intent extras.
 */
package com.sellevia.mtabustracker;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Rows are read by column position: 1 distance text, 2 uri, 3 stop code, 4 short name, 5 Id, 6
 * morning time, 7 evening time, 8 to 14 the "true"/"false" flags for Monday through Sunday, 15
 * isMile and 16 stop name. Column 0 is read as the integer sr_no.
 */
public class Alarms extends Fragment {
	
	/**
	 * Each reminder row view is appended here, and its child count decides when the empty
	 * placeholder image comes back.
	 */
	LinearLayout list_alarm;
	/**
	 * Opened in onCreateView before the first query and closed and nulled in onDestroy, so every
	 * read and write happens between those two calls.
	 */
	DataBase db;
	/**
	 * Used only by getAlarms; the other methods query into local cursors.
	 */
	Cursor c;
	ImageView img_noalarm;
	/**
	 * Set from the row loaded in the edit dialog and read later by the save handler, to rebuild
	 * the update values, and by forDay, for the intent extras.
	 */
	String uri = "",code="",Id="",isMile="",rowShortName="",disInMiles="";
	/**
	 * Inside the edit dialog's click handler, a local CheckBox with the same name hides this
	 * field.
	 */
	boolean cb_mon;
	/**
	 * Replaced by column 16 whenever the edit dialog loads a row.
	 */
	String rowStopName = "'";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarms_frag, container, false);
		list_alarm = (LinearLayout) view.findViewById(R.id.list_llview);
		
		img_noalarm  = (ImageView) view.findViewById(R.id.img_notalarm);
		
		// The database is opened here, before getAlarms runs, because getAlarms queries it at
		// once.
		db = new DataBase(getActivity().getBaseContext());
		db.open();
		
		
				
		getAlarms();
		
		return view;
	}
	
	@SuppressWarnings("static-access")
	public void getAlarms(){
		
		// Queries tbl_reminder. Each row in the result becomes one entry in list_alarm, in the
		// order the cursor returns them.
		c = db.fetchAlert("tbl_reminder", 0, "");
		int i = c.getCount();
		
		Log.e("alarm count", ""+i);
		
		// When there are no rows the placeholder image is shown; otherwise every row that is added
		// hides it again.
		if(c!=null && c.getCount() > 0){
			
			if(c.moveToFirst()){
				do{
					img_noalarm.setVisibility(View.GONE);

					// Only sr_no is read by column name; the other values come by position,
					// following the column order given on the class.
					String id 			= c.getString(c.getColumnIndex("sr_no"));
					String shortName 	= c.getString(4);
					String milesdis		= c.getString(1);
					String morningTime 	= c.getString(6);
					String EveningTime 	= c.getString(7);
					String mon			= c.getString(8);
					String tue 			= c.getString(9);
					String wed			= c.getString(10);
					String thur 		= c.getString(11);
					String fri 			= c.getString(12);
					String sat 			= c.getString(13);
					String sun 			= c.getString(14);
					String stopCode 	= c.getString(3);
					String stopName 	= c.getString(16);
					
					
					// addView copies these strings into its views, so the cursor can be closed
					// once the loop ends.
					addView(id,shortName,milesdis,morningTime,EveningTime,mon,tue,wed,thur,fri,sat,sun,stopName,stopCode);
					
				}while(c.moveToNext());
			}
		}else{
			img_noalarm.setVisibility(View.VISIBLE);
		}
		
		// Closed after every row has been turned into a view.
		c.close();
	}
	
	
	/**
	 * Inflates one reminder row and fills in the stop code, times, days and distance. It tags the
	 * cancel icon and the row container with sr_no, so the click handlers get the record id back
	 * from the clicked view's tag and not from a captured variable.
	 */
	public void addView(String sr_no,String shortName,String milesdis,String morningTime,String EveningTime,String mon,String tue,String wed,String thur,String fri,String sat,String sun,String stopName,String stopCode){
		LayoutInflater li = null;
		String days="";
		li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		final View addView = li.inflate(R.layout.custom_alarm_savedroute, null);
		LinearLayout ll_container = (LinearLayout) addView.findViewById(R.id.ll_container);
		
		TextView routeName = (TextView) addView.findViewById(R.id.txt_shortname);
		routeName.setText("Saved Stop: "+stopCode);
		
		TextView moreveTime = (TextView) addView.findViewById(R.id.txt_morevetime);
		
		ImageView img_cancel = (ImageView) addView.findViewById(R.id.img_cancel);
		img_cancel.setTag(sr_no);
		
		// When both times are set the text reads like "08:00 AM & 06:00 PM". Otherwise the two
		// strings are joined, which shows only the one that is set, or nothing.
		if(morningTime.length() >0 && EveningTime.length() >0){
			if((morningTime!=null && !morningTime.equals("")) && (EveningTime!=null && !EveningTime.equals("")))
				moreveTime.setText(morningTime+" & "+EveningTime);
		}else{
			moreveTime.setText(morningTime+EveningTime);
		}
		
		// Builds a text such as "Mon,Wed,Fri," with one comma after each day whose flag is exactly
		// "true".
		if(mon.equals("true"))        	
        	days = days + "Mon,";
        
        if(tue.equals("true"))
        	days = days + "Tue,";
        
        if(wed.equals("true"))
        	days = days + "Wed,";
        
        if(thur.equals("true"))
        	days = days + "Thu,";
        
        if(fri.equals("true"))
        	days = days + "Fri,";
        
        if(sat.equals("true"))
        	days = days + "Sat,";
        
        if(sun.equals("true"))
        	days = days + "Sun,";
        
       // Drops the trailing comma, so "Mon,Wed," becomes "Mon,Wed". This needs at least one day
       // flag to be "true": with none, days is empty and substring(0,-1) throws
       // StringIndexOutOfBoundsException. The save handler will not store a row with no day
       // checked.
       days = days.substring(0,days.length()-1);
       
       TextView txt_day = (TextView) addView.findViewById(R.id.txt_day);
       txt_day.setText(days);
       
       TextView txt_miles = (TextView) addView.findViewById(R.id.txt_milesaway);
       txt_miles.setText(milesdis);
       
       // The container carries the same sr_no tag as the cancel icon; the edit handler reads it
       // back.
       ll_container.setTag(sr_no);
       
       list_alarm.addView(addView);
       
        // Order matters here. stopAlert reads the row from the database to learn sr_no and the
        // stored times, so it has to run before deleteAlert. Once the row is gone it finds nothing
        // and cancels no alarms.
        img_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the addView parameter of the same name. The value comes from the cancel
				// icon's tag.
				String sr_no = v.getTag().toString();
				stopAlert(sr_no);
				db.deleteAlert("tbl_reminder", 0, "sr_no="+sr_no);
				list_alarm.removeView(addView);
				
				// After the last row view is removed, the placeholder is shown again.
				int mCount = list_alarm.getChildCount();
				
				if(mCount == 0){
					img_noalarm.setVisibility(View.VISIBLE);
				}
			}
		});
        
        // Opens an edit dialog for the row. It preloads the day boxes and both time pickers from
        // the database, then on save writes the row back and reschedules its alarms.
        ll_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				
				final String id = v.getTag().toString(); 
				
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				dialog.setContentView(R.layout.activity_edit_alarm);
				dialog.show();
				
				final CheckBox cb_mon 		= (CheckBox) dialog.findViewById(R.id.cb_monday);
				final CheckBox cb_tue 		= (CheckBox) dialog.findViewById(R.id.cb_tueday);
				final CheckBox cb_wed 		= (CheckBox) dialog.findViewById(R.id.cb_wedday);
				final CheckBox cb_thur 		= (CheckBox) dialog.findViewById(R.id.cb_thuday);
				final CheckBox cb_fri 		= (CheckBox) dialog.findViewById(R.id.cb_friday);
				final CheckBox cb_sat 		= (CheckBox) dialog.findViewById(R.id.cb_satday);
				final CheckBox cb_sun 		= (CheckBox) dialog.findViewById(R.id.cb_sunday);
				
				
				
				Button btn_save 	= (Button) 	dialog.findViewById(R.id.btn_save);
				Button btn_cancel 	= (Button) 	dialog.findViewById(R.id.btn_cancel);
				
				final TimePicker timepkr_morning = (TimePicker) dialog.findViewById(R.id.timepkr_morningtime);
				// The pickers show 12-hour time, but setCurrentHour and getCurrentHour still work
				// in 0 to 23.
				timepkr_morning.setIs24HourView(false);
				
				final TimePicker timepkr_evening = (TimePicker) dialog.findViewById(R.id.timepkr_eveningtime);
				timepkr_evening.setIs24HourView(false);
				
				// Looks up the tapped row by its sr_no tag. If several rows matched, the loop
				// below would leave the fields holding the last one.
				Cursor c = db.fetchAlert("tbl_reminder", 0, "sr_no='"+id+"'");
				if(c!=null && c.getCount()>0){
					if(c.moveToFirst()){
						
						do{
							String mondDay   = c.getString(8);
							String tuesDay   = c.getString(9);
							String wedDay 	 = c.getString(10);
							String thursDay  = c.getString(11);
							String friDay 	 = c.getString(12);
							String satDay 	 = c.getString(13);
							String sunDay 	 =	c.getString(14);
							
							// These fields outlive the dialog load. The save handler and forDay
							// read them after the cursor is closed.
							rowShortName			 =	c.getString(4);
							disInMiles		 =	c.getString(1);
							uri 			 = 	c.getString(2);
							code			 =	c.getString(3);
							Id 				 =	c.getString(5);
							isMile			 =	c.getString(15);
							rowStopName			 = 	c.getString(16);
							
							
							String mor  	 = 	c.getString(6);
							String eve		 =	c.getString(7);
							
							// Flags are compared here without regard to case, while addView needs
							// the exact text "true".
							if(mondDay.equalsIgnoreCase("true")){
								cb_mon.setChecked(true);
							}
							
							if(tuesDay.equalsIgnoreCase("true")){
								cb_tue.setChecked(true);
							}
							
							if(wedDay.equalsIgnoreCase("true")){
								cb_wed.setChecked(true);
							}
							
							if(thursDay.equalsIgnoreCase("true")){
								cb_thur.setChecked(true);
							}
							
							if(friDay.equalsIgnoreCase("true")){
								cb_fri.setChecked(true);
							}
							
							if(satDay.equalsIgnoreCase("true")){
								cb_sat.setChecked(true);
							}
							
							if(sunDay.equalsIgnoreCase("true")){
								cb_sun.setChecked(true);
							}
							
								// Turns a stored "hh:mm a" string back into 24-hour picker values:
								// "06:05 PM" gives hour 18, minute 5. If parsing fails, for
								// example on an empty time, the picker shows 0:00.
								int hour = 0;
								int minute = 0;
								SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
								try {
								    Date formatedTime = formatter.parse(mor);
								    hour = formatedTime.getHours();
								    minute = formatedTime.getMinutes();
								} catch (ParseException e) {
								    e.printStackTrace();
								}
							
							// setCurrentHour expects 0 to 23, which is what Date.getHours returned
							// above.
							timepkr_morning.setCurrentHour(hour);
							timepkr_morning.setCurrentMinute(minute);
							
							
							// Same parsing for the evening time. Failure again leaves 0:00.
							int e_hour = 0;
							int e_minute = 0;
							SimpleDateFormat e_formatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
							try {
							    Date e_formatedTime = e_formatter.parse(eve);
							    e_hour = e_formatedTime.getHours();
							    e_minute = e_formatedTime.getMinutes();
							} catch (ParseException e) {
							    e.printStackTrace();
							}
							
							timepkr_evening.setCurrentHour(e_hour);
							timepkr_evening.setCurrentMinute(e_minute);
							
						}while(c.moveToNext());
					}
				}
				
				// Closed before the save handler runs. The handler uses only the fields copied
				// above and the picker and checkbox states.
				c.close();
				
				// Converts each picker back into the stored "hh:mm a" form, checks that at least
				// one day is set, then updates the row, reschedules its alarms and reloads the
				// list.
				btn_save.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						int mrng_hour;
						String am_pm;
						
						// Maps the 24-hour picker value to 12-hour text. Hours 13 to 23 subtract
						// 12 and use PM, 0 becomes 12 AM, 12 stays 12 PM, and 1 to 11 stay AM. For
						// example 18 becomes 06 PM and 0 becomes 12 AM.
						if(timepkr_morning.getCurrentHour() >12){
							mrng_hour = timepkr_morning.getCurrentHour()-12;
							am_pm = "PM";
						}else if(timepkr_morning.getCurrentHour() == 0){
							mrng_hour = timepkr_morning.getCurrentHour()+12;
							am_pm = "AM";
						}else if(timepkr_morning.getCurrentHour() == 12){
							mrng_hour = timepkr_morning.getCurrentHour();
							am_pm = "PM";
						}else{
							mrng_hour = timepkr_morning.getCurrentHour();
							am_pm = "AM";
						}
						
						// The %02d padding gives text such as "06:05 PM", matching the "hh:mm a"
						// pattern that the dialog load and forDay parse.
						String formattedTime = String.format("%02d", mrng_hour) +":"+String.format("%02d",timepkr_morning.getCurrentMinute())+" "+am_pm;
						
						
						
						// Same 24-hour to 12-hour mapping for the evening picker; 21:40 becomes
						// "09:40 PM".
						int eve_hour;
						String eve_am_pm;
						
						if(timepkr_evening.getCurrentHour() > 12){
							eve_hour = timepkr_evening.getCurrentHour()-12;
							eve_am_pm = "PM";
						}else if(timepkr_evening.getCurrentHour() == 0){
							eve_hour = timepkr_evening.getCurrentHour()+12;
							eve_am_pm = "AM";
						}else if(timepkr_evening.getCurrentHour() == 12){
							eve_hour = timepkr_evening.getCurrentHour();
							eve_am_pm = "PM";
						}else{
							eve_hour = timepkr_evening.getCurrentHour();
							eve_am_pm = "AM";
						}
						
						String eveningTime = String.format("%02d", eve_hour) +":"+String.format("%02d",timepkr_evening.getCurrentMinute())+" "+eve_am_pm;

						
						// Refusing an update with no day checked keeps addView's day text
						// non-empty.
						if (!cb_mon.isChecked() && !cb_tue.isChecked()
								&& !cb_wed.isChecked() && !cb_thur.isChecked()
								&& !cb_fri.isChecked() && !cb_sat.isChecked()
								&& !cb_sun.isChecked()) {
							Toast.makeText(getActivity(), "You have to set at least one day for reminder.", Toast.LENGTH_LONG)
							.show();
						}else{
							
							// Values follow columns 1 to 16 in order. Both times are always filled
							// from the pickers, so after any save the row has a morning and an
							// evening time, even if one was empty before.
							String values[] = { disInMiles, uri,
									code, rowShortName,
									Id, formattedTime, 
									eveningTime,
									String.valueOf(cb_mon.isChecked()), 
									String.valueOf(cb_tue.isChecked()), String.valueOf(cb_wed.isChecked()),
									String.valueOf(cb_thur.isChecked()),
									String.valueOf(cb_fri.isChecked()),
									String.valueOf(cb_sat.isChecked()), 
									String.valueOf(cb_sun.isChecked()),
									String.valueOf(isMile),
									rowStopName};
							// The sr_no tag must parse as a long; Long.parseLong throws
							// NumberFormatException otherwise.
							db.updateAlert("tbl_reminder", 0, Long.parseLong(id), values);
							// With isNeedToUpdate true, checked days are scheduled and unchecked
							// days are cancelled under the same request codes, so a day cleared in
							// the dialog stops firing.
							startAlert(uri, id,true);
							 dialog.dismiss();
							 // The old views are removed before getAlarms adds fresh ones; without
							 // this every row would be listed twice.
							 list_alarm.removeAllViews();
							 getAlarms();
							
							
						}
						
						
					}
				});
				
				
				// Cancel only closes the dialog. Nothing is written and no alarm changes.
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
			}
		});
       
       
	}
	
	/**
	 * Closes the database handle; nothing in the fragment can query it after this point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		db.close();
		db= null;
	}

	/**
	 * Rebuilds the row's AlarmModel and cancels its alarms. For each time that is set, all seven
	 * day codes are cancelled whatever the day flags say, so alarms left over from earlier day
	 * choices go too.
	 */
	private void stopAlert(String s_no) {
		
		Cursor c = db.fetchAlert("tbl_reminder", 0, "sr_no='" + s_no + "'");
		
		if (c != null && c.getCount() > 0) {
			// If more than one row matched, the last one is used.
			c.moveToLast();
			
			AlarmModel alarmModel = new AlarmModel();
			
			// The integer sr_no is the prefix of every request code this row's alarms use.
			alarmModel.setSrNo(c.getInt(0));
			alarmModel.setCode(c.getString(3));
			alarmModel.setId(c.getString(5));
			alarmModel.setMilesValue(c.getString(1));
			alarmModel.setTimeMorning(c.getString(6));
			alarmModel.setTimeEvening(c.getString(7));
			alarmModel.setShortName(c.getString(4));
			alarmModel.setUri(c.getString(2));
			// This local copy of column 2 hides the uri field and is passed along as uriStop.
			// AlarmManager.cancel matches a PendingIntent by request code and intent target, not
			// by extras, so the extras built in forDay need not match the ones used when
			// scheduling.
			String uri = c.getString(2);
			
			// Boolean.valueOf(String) is true only for "true" in any case; null or any other text
			// gives false.
			alarmModel.setMiles(Boolean.valueOf((c.getString(15))));
			alarmModel.setMonday(Boolean.valueOf(c.getString(8)));
			alarmModel.setTuesday(Boolean.valueOf(c.getString(9)));
			alarmModel.setWednesday(Boolean.valueOf(c.getString(10)));
			alarmModel.setThuresday(Boolean.valueOf(c.getString(11)));
			alarmModel.setFriday(Boolean.valueOf(c.getString(12)));
			alarmModel.setSaturday(Boolean.valueOf(c.getString(13)));
			alarmModel.setSunday(Boolean.valueOf(c.getString(14)));
			
			
			// A slot whose stored time is empty is skipped, because no alarms were scheduled for
			// it.
			if(alarmModel.getTimeMorning()!=null && alarmModel.getTimeMorning().length() > 0){
				
				DelAlarmForMorningTime(alarmModel,uri);
			}
			
			if(alarmModel.getTimeEvening()!=null && alarmModel.getTimeEvening().length() > 0){
				
				DelAlarmForEveningTime(alarmModel,uri);
			}
			
			
		}

		if (c != null)
			c.close();

	}
	
	/**
	 * Reads the edited row back from the database, builds an AlarmModel and passes each time slot
	 * that is set to its scheduler. uriStop is carried through to the intent extra.
	 */
	private void startAlert(String uriStop,String s_no,boolean isNeedToUpdate) {

		int time = 10;
		Logger.errorLog("time interval change "+time);

		// Looks the edited row up by its sr_no. It runs after updateAlert so the new times and
		// days are read.
		Cursor c = db.fetchAlert("tbl_reminder", 0, "sr_no='"
				+ s_no + "'");
		
		if (c != null && c.getCount() > 0) {
			// Same last-match choice as in stopAlert.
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
			
			alarmModel.setMiles(Boolean.valueOf((c.getString(15))));
			alarmModel.setMonday(Boolean.valueOf((c.getString(8))));
			alarmModel.setTuesday(Boolean.valueOf((c.getString(9))));
			alarmModel.setWednesday(Boolean.valueOf(c.getString(10)));
			alarmModel.setThuresday(Boolean.valueOf(c.getString(11)));
			alarmModel.setFriday(Boolean.valueOf(c.getString(12)));
			alarmModel.setSaturday(Boolean.valueOf(c.getString(13)));
			alarmModel.setSunday(Boolean.valueOf(c.getString(14)));
			
			
			// Slots with an empty time are neither scheduled nor cancelled here.
			if(alarmModel.getTimeMorning()!=null && alarmModel.getTimeMorning().length() > 0){
				
				SetAlarmForMorningTime(alarmModel,isNeedToUpdate,uriStop);
			}
			
			if(alarmModel.getTimeEvening()!=null && alarmModel.getTimeEvening().length() > 0){
				
				SetAlarmForEveningTime(alarmModel,isNeedToUpdate,uriStop);
			}
			
			
		}
		
		if (c != null)
			c.close();

	}

	/**
	 * Request codes are sr_no followed by "1" and a day digit: 3 to 8 for Monday to Saturday and 9
	 * for Sunday. For sr_no 7 that gives 713 for Monday and 719 for Sunday. Integer.parseInt
	 * throws NumberFormatException once sr_no is 21474837 or more, because the code would pass
	 * Integer.MAX_VALUE.
	 */
	private void DelAlarmForMorningTime(AlarmModel alarmModel,String uriStop){
		
		if(alarmModel!=null){
			
			int sr_no = alarmModel.getSrNo();
			
			String timeMorning = alarmModel.getTimeMorning();
			// A time that is blank after trimming means the morning slot was never scheduled.
			if (timeMorning != null && timeMorning.trim().length() > 0) {

				String alarmId_sun = sr_no + "19";
				// The true argument makes forDay cancel rather than schedule.
				forDay(Integer.parseInt(alarmId_sun), Calendar.SUNDAY, timeMorning, true,uriStop);

				String alarmId_mon = sr_no + "13";
				forDay(Integer.parseInt(alarmId_mon), Calendar.MONDAY, timeMorning, true,uriStop);

				String alarmId_tue = sr_no + "14";
				forDay(Integer.parseInt(alarmId_tue), Calendar.TUESDAY, timeMorning, true,uriStop);

				String alarmId_wed = sr_no + "15";
				forDay(Integer.parseInt(alarmId_wed), Calendar.WEDNESDAY, timeMorning, true,uriStop);

				String alarmId_thur = sr_no + "16";
				forDay(Integer.parseInt(alarmId_thur), Calendar.THURSDAY, timeMorning, true,uriStop);

				String alarmId_fri = sr_no + "17";
				forDay(Integer.parseInt(alarmId_fri), Calendar.FRIDAY, timeMorning, true,uriStop);

				String alarmId_sat = sr_no + "18";
				forDay(Integer.parseInt(alarmId_sat), Calendar.SATURDAY, timeMorning, true,uriStop);

			}
			
			
			
		}
	}
	
	/**
	 * For each day, a set flag schedules that day's alarm. Otherwise, when isNeedToUpdate is true,
	 * the same code is cancelled. With isNeedToUpdate false, unset days are left alone. The codes
	 * match DelAlarmForMorningTime, so both address the same alarms.
	 */
	private void SetAlarmForMorningTime(AlarmModel alarmModel,boolean isNeedToUpdate,String uriStop) {
		if (alarmModel != null) {
			
			int sr_no = alarmModel.getSrNo();
			
			String timeMorning = alarmModel.getTimeMorning();
			if (timeMorning != null && timeMorning.trim().length() > 0) {
				
				// Each day has its own code, so the order of these blocks does not change the
				// result.
				if (alarmModel.isSunday()) {
					String alarmId = sr_no + "19";
					forDay(Integer.parseInt(alarmId), Calendar.SUNDAY, timeMorning, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "19";
					forDay(Integer.parseInt(alarmId), Calendar.SUNDAY, timeMorning, true,uriStop);
				}
				
				if (alarmModel.isMonday()) {
					String alarmId = sr_no + "13";
					forDay(Integer.parseInt(alarmId), Calendar.MONDAY, timeMorning, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "13";
					forDay(Integer.parseInt(alarmId), Calendar.MONDAY, timeMorning, true,uriStop);
				}

				if (alarmModel.isTuesday()) {
					String alarmId = sr_no + "14";
					forDay(Integer.parseInt(alarmId), Calendar.TUESDAY, timeMorning, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "14";
					forDay(Integer.parseInt(alarmId), Calendar.TUESDAY, timeMorning, true,uriStop);
				}

				if (alarmModel.isWednesday()) {
					String alarmId = sr_no + "15";
					forDay(Integer.parseInt(alarmId), Calendar.WEDNESDAY, timeMorning, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "15";
					forDay(Integer.parseInt(alarmId), Calendar.WEDNESDAY, timeMorning, true,uriStop);
				}

				if (alarmModel.isThuresday()) {
					String alarmId = sr_no + "16";
					forDay(Integer.parseInt(alarmId), Calendar.THURSDAY, timeMorning, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "16";
					forDay(Integer.parseInt(alarmId), Calendar.THURSDAY, timeMorning, true,uriStop);
				}

				if (alarmModel.isFriday()) {
					String alarmId = sr_no + "17";
					forDay(Integer.parseInt(alarmId), Calendar.FRIDAY, timeMorning, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "17";
					forDay(Integer.parseInt(alarmId), Calendar.FRIDAY, timeMorning, true,uriStop);
				}

				if (alarmModel.isSaturday()) {
					String alarmId = sr_no + "18";
					forDay(Integer.parseInt(alarmId), Calendar.SATURDAY, timeMorning, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "18";
					forDay(Integer.parseInt(alarmId), Calendar.SATURDAY, timeMorning, true,uriStop);
				}

			}
			
		}
	}
	
	/**
	 * Evening codes use "2" and the same day digits: sr_no 7 gives 723 for Monday and 729 for
	 * Sunday. Because the suffix is always two digits, morning and evening never share a code, and
	 * different sr_no values never do either.
	 */
	private void DelAlarmForEveningTime(AlarmModel alarmModel,String uriStop){
		
		if(alarmModel!=null){
			
			int sr_no = alarmModel.getSrNo();
			
			String eveningTime = alarmModel.getTimeEvening();
			if (eveningTime != null && eveningTime.trim().length() > 0) {

				String alarmId_sun = sr_no + "29";
				forDay(Integer.parseInt(alarmId_sun), Calendar.SUNDAY, eveningTime, true,uriStop);

				String alarmId_mon = sr_no + "23";
				forDay(Integer.parseInt(alarmId_mon), Calendar.MONDAY, eveningTime, true,uriStop);

				String alarmId_tue = sr_no + "24";
				forDay(Integer.parseInt(alarmId_tue), Calendar.TUESDAY, eveningTime, true,uriStop);

				String alarmId_wed = sr_no + "25";
				forDay(Integer.parseInt(alarmId_wed), Calendar.WEDNESDAY, eveningTime, true,uriStop);

				String alarmId_thur = sr_no + "26";
				forDay(Integer.parseInt(alarmId_thur), Calendar.THURSDAY, eveningTime, true,uriStop);

				String alarmId_fri = sr_no + "27";
				forDay(Integer.parseInt(alarmId_fri), Calendar.FRIDAY, eveningTime, true,uriStop);

				String alarmId_sat = sr_no + "28";
				forDay(Integer.parseInt(alarmId_sat), Calendar.SATURDAY, eveningTime, true,uriStop);

			}
			
		}
	}
	
	/**
	 * Mirrors SetAlarmForMorningTime with the evening time and the 2x codes.
	 */
	private void SetAlarmForEveningTime(AlarmModel alarmModel,boolean isNeedToUpdate,String uriStop) {
		if (alarmModel != null) {
			
			String eveningTime = alarmModel.getTimeEvening();
			int sr_no = alarmModel.getSrNo();
			
			if (eveningTime != null && eveningTime.trim().length() > 0) {
				
				if (alarmModel.isSunday()) {
					String alarmId = sr_no + "29";
					forDay(Integer.parseInt(alarmId), Calendar.SUNDAY, eveningTime, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "29";
					forDay(Integer.parseInt(alarmId), Calendar.SUNDAY, eveningTime, true,uriStop);
				}
				
				if (alarmModel.isMonday()) {
					String alarmId = sr_no + "23";
					forDay(Integer.parseInt(alarmId), Calendar.MONDAY, eveningTime, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "23";
					forDay(Integer.parseInt(alarmId), Calendar.MONDAY, eveningTime, true,uriStop);
				}

				if (alarmModel.isTuesday()) {
					String alarmId = sr_no + "24";
					forDay(Integer.parseInt(alarmId), Calendar.TUESDAY, eveningTime, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "24";
					forDay(Integer.parseInt(alarmId), Calendar.TUESDAY, eveningTime, true,uriStop);
				}

				if (alarmModel.isWednesday()) {
					String alarmId = sr_no + "25";
					forDay(Integer.parseInt(alarmId), Calendar.WEDNESDAY, eveningTime, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "25";
					forDay(Integer.parseInt(alarmId), Calendar.WEDNESDAY, eveningTime, true,uriStop);
				}

				if (alarmModel.isThuresday()) {
					String alarmId = sr_no + "26";
					forDay(Integer.parseInt(alarmId), Calendar.THURSDAY, eveningTime, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "26";
					forDay(Integer.parseInt(alarmId), Calendar.THURSDAY, eveningTime, true,uriStop);
				}

				if (alarmModel.isFriday()) {
					String alarmId = sr_no + "27";
					forDay(Integer.parseInt(alarmId), Calendar.FRIDAY, eveningTime, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "27";
					forDay(Integer.parseInt(alarmId), Calendar.FRIDAY, eveningTime, true,uriStop);
				}

				if (alarmModel.isSaturday()) {
					String alarmId = sr_no + "28";
					forDay(Integer.parseInt(alarmId), Calendar.SATURDAY, eveningTime, false,uriStop);
				}else if(isNeedToUpdate){
					String alarmId = sr_no + "28";
					forDay(Integer.parseInt(alarmId), Calendar.SATURDAY, eveningTime, true,uriStop);
				}

			}
			
		}
	}
	
	// Schedules (or cancels) a weekly repeating alarm on the given day of week at the given time.
	@SuppressLint("SimpleDateFormat")
	private void forDay(int alarmId, int alarmDay, String time,Boolean isNeedToCancel,String uriStop) {
		
		int hour = 0;
		int minute = 0;
		// Stored times are 12-hour strings such as "06:05 PM", with English markers whatever the
		// device's language. If parsing fails, hour and minute stay 0 and the alarm is set for
		// midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
		try {
		    Date formatedTime = formatter.parse(time);
		    hour = formatedTime.getHours();
		    minute = formatedTime.getMinutes();
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		
		Calendar calendar = Calendar.getInstance();
		
		// Calendar numbers the days 1 for Sunday to 7 for Saturday. The day digits inside the
		// request codes use a different numbering.
		int todayDay = calendar.get(Calendar.DAY_OF_WEEK);
		
		Log.e("day", ""+alarmDay);
		Log.e("hour", ""+hour);
		Log.e("minute", ""+minute);
		
		// Same weekday: the alarm is today if its time is still ahead, otherwise a week later.
		// With now Tuesday 09:30, a 09:45 alarm fires today, while 09:15, or exactly 09:30, goes
		// to next Tuesday.
		if (todayDay == alarmDay) {
			
			if(hour < calendar.get(Calendar.HOUR_OF_DAY)){
				
				// This set call leaves the current seconds in place; the lines after the branches
				// zero them.
				calendar.set(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DATE), hour, minute);
				calendar.add(Calendar.DATE, 7);
				
			}else if(hour > calendar.get(Calendar.HOUR_OF_DAY) || (hour == calendar.get(Calendar.HOUR_OF_DAY) && minute > calendar.get(Calendar.MINUTE))){
				
				calendar.set(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DATE), hour, minute);
				
			}else{
				
				calendar.set(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DATE), hour, minute);
				calendar.add(Calendar.DATE, 7);
			}
			
			
			
			
			// Zeroing seconds and milliseconds makes the alarm fire on the exact minute.
			calendar.set(calendar.HOUR_OF_DAY, hour);
			calendar.set(calendar.MINUTE, minute);
			calendar.set(calendar.SECOND, 0);
			calendar.set(calendar.MILLISECOND, 0);
			
		}else if(todayDay - alarmDay < 0){

			int needToAddDays = alarmDay - todayDay;
			calendar.add(Calendar.DATE, needToAddDays);
			
			calendar.set(calendar.HOUR_OF_DAY, hour);
			calendar.set(calendar.MINUTE, minute);
			calendar.set(calendar.SECOND, 0);
			calendar.set(calendar.MILLISECOND, 0);

		} else {
			
			// The target day was earlier this week, so it wraps to next week. Today Friday (6) and
			// target Tuesday (3) gives 7 - 3 = 4 days.
			int needToAddDays = 7 - (todayDay - alarmDay);
			calendar.add(Calendar.DATE, needToAddDays);

			calendar.set(calendar.HOUR_OF_DAY, hour);
			calendar.set(calendar.MINUTE, minute);
			calendar.set(calendar.SECOND, 0);
			calendar.set(calendar.MILLISECOND, 0);
			
		}

		
		
		Log.e("YEAR", "" + calendar.get(Calendar.YEAR));
		Log.e("MONTH", "" + calendar.get(Calendar.MONTH));
		Log.e("DATE", "" + calendar.get(Calendar.DATE));
		Log.e("HOUR_OF_DAY", "" + calendar.get(Calendar.HOUR_OF_DAY));
		Log.e("MINUTE", "" + calendar.get(Calendar.MINUTE));
		Log.e("SECOND", "" + calendar.get(Calendar.SECOND));

		long alarmTime = calendar.getTimeInMillis();

		// 604,800,000 ms, one week. This fits in an int, so the int multiplication does not
		// overflow before widening.
		long timeInterval = 7 * 24 * 60 * 60 * 1000;

		// getActivity must still return the attached activity here; these calls need it.
		AlarmManager manager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);

		// The alarm starts the Alarmservice service through PendingIntent.getService.
		Intent alarmIntent = new Intent(getActivity().getBaseContext(),
				Alarmservice.class);
		// code, Id, rowShortName and isMile are fields filled when the edit dialog loads a row, so the
		// extras carry the last row loaded there.
		alarmIntent.putExtra("uriStop", uriStop);
		alarmIntent.putExtra("Code", code);
		alarmIntent.putExtra("Id", Id);
		alarmIntent.putExtra("ShortName", rowShortName);
		// Boolean.parseBoolean gives false for null or any text other than "true".
		alarmIntent.putExtra("isMile", Boolean.parseBoolean(isMile));
		
		Logger.errorLog("in start alarm", "yes");
		alarmIntent.putExtra("alarmid", alarmId);
		Log.e("alarm id", ""+alarmId);

		// Request code alarmId tells apart the up to fourteen alarms of a row. With flags 0, an
		// existing matching PendingIntent is returned unchanged and keeps the extras it was
		// created with.
		PendingIntent pi = PendingIntent.getService(getActivity()
				.getBaseContext(), alarmId, alarmIntent, 0);

		if(!isNeedToCancel){
			
			Logger.errorLog("in start alarm", "yes");
			
			// RTC_WAKEUP uses wall-clock time and wakes the device; the alarm repeats every week.
			// Scheduling again with an equal PendingIntent replaces the earlier alarm.
			manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
					timeInterval, pi);

		}else{
			Logger.errorLog("in CANCEL alarm", "yes");
			// Removes any alarm registered with a matching PendingIntent; nothing happens if none
			// is scheduled.
			manager.cancel(pi);
		}
		
		
	}
	
	
}
