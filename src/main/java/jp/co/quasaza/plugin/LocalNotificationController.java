/*
 * Schedules and cancels broadcasts for a Unity app. Each public static method takes the Unity
 * activity's application context and builds an explicit Intent for NotificationReceiver or
 * AlarmReceiver, carrying TAG, TITLE, PRIMARY_KEY, SOUND_FILE_ID and SMALL_ICON_ID extras. It
 * wraps that Intent in a broadcast PendingIntent whose request code comes from the numeric tag,
 * and hands it to AlarmManager for an exact RTC_WAKEUP time. Notification methods set one alarm
 * per tag, while the alarm methods lay out a block of consecutive request codes: a main alarm,
 * nine follow-ups 10 seconds apart and 120 / alarm_repeat snoozes. Weekly variants give weekday i
 * the block starting at tag + (i + 1) * 1000 and repeat it for several weeks, with AddDay giving
 * the day gap in the server-time variant. The cancel methods rebuild PendingIntents with the same
 * receiver and request codes, so they must walk the same code layout the schedulers produced.
 */
package jp.co.quasaza.plugin;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

/**
 * Holds no fields; every method is static and reads UnityPlayer.currentActivity, so calls need a
 * running Unity activity.
 */
public class LocalNotificationController {

    /*===========================
	*
	* 通知設定
	*===========================*/

    //時間指定
	public static void SendNotification(String tagId, String message, double seconds, String sound_file){

		//NotificationReceiverを呼び出すためのIntentを設定
		Context c = UnityPlayer.currentActivity.getApplicationContext();
		// A PendingIntent is matched by this receiver class plus the request code; extras take no
		// part in the match, so one tag always reaches the same PendingIntent whatever the
		// message.
		Intent intent = new Intent(c, NotificationReceiver.class);

		//タグIDを設定する
		int id =  Integer.parseInt(tagId);
		// The tag must be a decimal int string: the parse above throws NumberFormatException for
		// empty or non-numeric text before any alarm is set. TAG keeps the text form and
		// PRIMARY_KEY the parsed value.
		intent.putExtra("TAG", tagId);      //Activity用
		intent.putExtra("TITLE", message);
		intent.putExtra("PRIMARY_KEY", id); //BroadcastReceiver用
		// getIdentifier returns 0 when no raw resource has the given name, and that 0 is then
		// passed on as the id.
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		// sound_file is looked up as a resource name in res/raw, so it is given without a file
		// extension.
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用
		//PendingIntentを作成
		PendingIntent pending = PendingIntent.getBroadcast(c, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		//現在時刻を設定
		Calendar calendar = Calendar.getInstance();
		// FLAG_UPDATE_CURRENT above lets a second call with the same tag replace the stored
		// extras, and setExact with an equal PendingIntent replaces the earlier alarm instead of
		// adding one. The seconds value is cast to int below, so 90.7 schedules 90 seconds from
		// now.
		calendar.setTimeInMillis(System.currentTimeMillis());

		//時間を設定
		calendar.add(Calendar.SECOND, (int)seconds);

		//AlarmManagerに設定
		AlarmManager manager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		// getSystemService can return null; then nothing is scheduled and no error is raised.
		if (manager != null) {
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; setExact delivers at
			// that time instead of letting the system batch it.
			manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pending);
		}
	}

	//日時指定
	public static void AddTime(String tagId, String message, int Mon, int Day, int Hour, int Min, int Sec, String sound_file){
		//通知(その２)
		//NotificationReceiverを呼び出すためのIntentを設定
		Context c = UnityPlayer.currentActivity.getApplicationContext();
		// Same receiver and request code as SendNotification, so scheduling a tag here replaces an
		// alarm set for the same tag there, and the other way round.
		Intent intent = new Intent(c,  NotificationReceiver.class);

		//タグIDを設定する
		int id =  Integer.parseInt(tagId);
		intent.putExtra("TAG", tagId);		//Activity用
		intent.putExtra("TITLE", message);
		intent.putExtra("PRIMARY_KEY", id);	//BroadcastReceiver用
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用
		//PendingIntentを作成
		PendingIntent pending = PendingIntent.getBroadcast(c, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		//現在時刻を設定
		Calendar calendar = Calendar.getInstance();
		// Starts from now; the values added below are relative offsets, so all zeros sets the
		// alarm for the current moment.
		calendar.setTimeInMillis(System.currentTimeMillis());

		//時間を設定
		calendar.add(Calendar.MONTH,Mon);
		// The offsets are added one field at a time in this order, each normalised by Calendar:
		// one month added to the 31st lands on the last day of the next month, and Hour 25 carries
		// into one extra day plus one hour. Negative values move the time back.
		calendar.add(Calendar.DATE,Day);
		calendar.add(Calendar.HOUR_OF_DAY,Hour);
		calendar.add(Calendar.MINUTE,Min);
		calendar.add(Calendar.SECOND, Sec);


		//AlarmManagerを取得
		//AlarmManagerに設定
		AlarmManager manager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		if (manager != null) {
			manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pending);
		}
	}

	//日時指定 保留
	public static void SetCalender(String tagId, String message, int Mon, int Day, int Hour, int Min, int Sec, String sound_file){
		//通知(その２)
		//NotificationReceiverを呼び出すためのIntentを設定
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		// Unlike AddTime, the values here are absolute: the current year is kept and month, day,
		// hour, minute and second are overwritten.
		Intent intent = new Intent(context, NotificationReceiver.class);

		//タグIDを設定する
		int id =  Integer.parseInt(tagId);
		intent.putExtra("TAG", tagId);		//Activity用
		intent.putExtra("TITLE", message);
		intent.putExtra("PRIMARY_KEY", id);	//BroadcastReceiver用
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

		Log.i("Unity","Year2020" + "Month" + Mon + "Day" + Day + "hour" + Hour + "Minute" + Min + "Second" + 0);

		//PendingIntentを作成
		PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		//タイマーをセットする時間を作成(現在時刻より取得)
		Calendar calendar = Calendar.getInstance();
		// Mon is 1-based, so 12 becomes Calendar month 11. Milliseconds keep their current value
		// because only the second is set. A moment already past in this year is not moved forward.
		calendar.setTimeInMillis(System.currentTimeMillis());

		//カレンダーに値をセットする
		calendar.set(Calendar.MONTH,Mon - 1);
		// The calendar is lenient, so Day 31 in a 30-day month rolls to the 1st of the next month
		// when the time is read.
		calendar.set(Calendar.DATE,Day);
		calendar.set(Calendar.HOUR_OF_DAY,Hour);
		calendar.set(Calendar.MINUTE,Min);
		calendar.set(Calendar.SECOND,Sec);

		//AlarmManagerを取得
		//AlarmManagerに設定
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (manager != null) {
			manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pending);
		}
	}

	//日時指定(カレンダー日時指定の場合はにはマネージャーを取得)
	public static void SetCAalenderRepeat(String TagID, String Message, int Months, int Day, int Hour, int Min, String sound_file){
		//NotificationReceiverを呼び出すためのIntentを設定
		Context c = UnityPlayer.currentActivity.getApplicationContext();

		//タグIDを設定する
		int tagid =  Integer.parseInt(TagID);

		//AlarmManagerのインスタンスを生成
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

		// setRepeating keeps firing at its interval until the same receiver and request code are
		// cancelled, as CancelCalender and CancelNotification do.
		Intent intent = new Intent(c, NotificationReceiver.class);

		intent.putExtra("TAG", TagID);		//Activity用
		intent.putExtra("TITLE", Message);
		intent.putExtra("PRIMARY_KEY", tagid);	//BroadcastReceiver用
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

		//AlarmManagerに設定
		if (am != null) {
			// The calendar keeps the current year and milliseconds. Months goes straight into
			// Calendar.MONTH, so here it is 0-based (0 = January), unlike SetCalender's 1-based
			// Mon.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			//カレンダーに値をセットする
			calendar.set(Calendar.MONTH,Months);
			calendar.set(Calendar.DATE,Day);
			calendar.set(Calendar.HOUR_OF_DAY,Hour);
			calendar.set(Calendar.MINUTE,Min);
			// 秒数は0ミリ秒を0に設定
			calendar.set(Calendar.SECOND, 0);

			//PendingIntentを作成
			PendingIntent pendingIntent = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

			// The repeat interval is chosen once, from the year of the first trigger: a year
			// divisible by 4 and either not by 100 or by 400 gets 366 days, and all others get
			// 365. Later repeats keep that first interval.
			int year = calendar.get(Calendar.YEAR);
			// 今年がうるう年の場合
			if ((year % 4) == 0) {
				// 代表的なうるう年
				if ((year % 100) != 0 || (year % 400) == 0) {
					// 31,622,400,000 ms = 366 × 86,400,000 ms.
					am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 31622400000L, pendingIntent); // 366日
				}
				// 平年のうるう年
				else {
					// 31,536,000,000 ms = 365 × 86,400,000 ms, the same value the
					// non-divisible-by-4 branch below uses.
					am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 31536000000L, pendingIntent); //365日
				}
			}
			// 平年
			else {
				am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 31536000000L, pendingIntent); //365日
			}
		}
	}

	//アラーム設定
	public static void SetAlarm(String TagID, String Message, int Hour,
								   int Min, String sound_file, int alarm_repeat){
		//AlarmReceiverを呼び出すためのIntentを設定
		Context c = UnityPlayer.currentActivity.getApplicationContext();

		//タグIDを設定する
		int tagid =  Integer.parseInt(TagID);

		//AlarmManagerのインスタンスを生成
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

		// This method and the ones below pass no update flag. If a PendingIntent with this receiver
		// and request code already exists, it is reused with its earlier extras, so a changed title
		// or sound does not reach it until that one is cancelled.
		Intent intent = new Intent(c, AlarmReceiver.class);

		// Every alarm in the block is built from this one intent, so PRIMARY_KEY carries the base
		// tag even for the follow-up and snooze alarms set under higher request codes.
		intent.putExtra("TAG", TagID);		//Activity用
		intent.putExtra("TITLE", Message);
		intent.putExtra("PRIMARY_KEY", tagid);	//BroadcastReceiver用
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

		Log.i("Unity","UnitySound" + " " + " soundFileId" + soundFileId);

		//AlarmManagerに設定
		if (am != null) {
			// The main alarm, follow-ups and snoozes are all set only when AlarmManager is
			// available.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());



			// A snapshot of now, with the month made 1-based, kept for comparison after the
			// calendar is moved to the target time.
			int year_now = calendar.get(Calendar.YEAR);
			int month_now = calendar.get(Calendar.MONTH) + 1;
			int day_now = calendar.get(Calendar.DATE);
			int hour_now = calendar.get(Calendar.HOUR_OF_DAY);
			int minute_now = calendar.get(Calendar.MINUTE);
			int second_now = calendar.get(Calendar.SECOND);

			//カレンダーに値をセットする
			calendar.set(Calendar.HOUR_OF_DAY,Hour);
			// Only time-of-day fields change, so for Hour 0..23 and Min 0..59 the target stays on
			// today's date. Larger values roll forward through the lenient calendar and show up
			// below as a later day, month or year.
			calendar.set(Calendar.MINUTE,Min);
			// 秒数は0ミリ秒を0に設定
			calendar.set(Calendar.SECOND, 0);

			// Reading the fields back also makes the lenient calendar resolve any rolled-over
			// values.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			String Calenders1 = year + "/" + month + "/" + day + " "	+ hour + ":" + minute + ":" + second;
			Log.i("Calender","Calender" + Calenders1);

			String Calenders = year_now + "/" + month_now + "/" + day_now + " " + hour_now + ":" + minute_now + ":" + second_now;
			Log.i("Calender","Calender" + Calenders);

			//PendingIntentを作成
			PendingIntent pendingIntent = PendingIntent.getBroadcast(c, tagid, intent,  PendingIntent.FLAG_IMMUTABLE);
			// The nested comparisons rank the target's (year, month, day, hour, minute, second)
			// against now. A target equal to or later than now, at whole-second precision, is set
			// as it is, and an earlier one is moved on by one day. Example: at 07:30:20 a request
			// for 07:30 matches hour and minute, finds 20 > 0 and moves to tomorrow 07:30:00. A
			// request for 08:00 takes the hour_now < hour branch and fires today.
			if(year_now == year){
				if(month_now == month){
					if(day_now == day){
						if(hour_now == hour){
							if(minute_now == minute){
								if(second_now == second){
									String Calender = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
									Log.i("Calender","Calender" + Calender);
									am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
								}else if(second_now < second){
									String Calender = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
									Log.i("Calender","Calender" + Calender);
									am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
								}else{
									Log.i("Unity", "CalenderToday");
									// Adding one day carries into the next month or year when
									// needed, for example from the last day of a month to the 1st
									// of the next.
									calendar.add(Calendar.DAY_OF_MONTH, 1);
									int after_day = calendar.get(Calendar.DAY_OF_MONTH);
									String Calender = year + "/" + month + "/" + after_day + " " + hour + ":" + minute + ":" + second;
									Log.i("Calender","Calender" + Calender);
									am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
								}
							}else if(minute_now < minute){
								String Calender = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
								Log.i("Calender","Calender" + Calender);
								am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
							}else{
								Log.i("Unity", "CalenderToday");
								calendar.add(Calendar.DAY_OF_MONTH, 1);
								int after_day = calendar.get(Calendar.DAY_OF_MONTH);
								String Calender = year + "/" + month + "/" + after_day + " " + hour + ":" + minute + ":" + second;
								Log.i("Calender","Calender" + Calender);
								am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
							}
						}else if(hour_now < hour){
							String Calender = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
							Log.i("Calender","Calender" + Calender);
							am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
						}else{
							Log.i("Unity", "CalenderToday");
							calendar.add(Calendar.DAY_OF_MONTH, 1);
							int after_day = calendar.get(Calendar.DAY_OF_MONTH);
							String Calender = year + "/" + month + "/" + after_day + " " + hour + ":" + minute + ":" + second;
							Log.i("Calender","Calender" + Calender);
							am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
						}
					}else if(day_now < day){
						String Calender = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
						Log.i("Calender","Calender" + Calender);
						am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
					}else{
						Log.i("Unity", "CalenderYesterday");
						calendar.add(Calendar.DAY_OF_MONTH, 1);
						int after_day = calendar.get(Calendar.DAY_OF_MONTH);
						String Calender = year + "/" + month + "/" + after_day + " " + hour + ":" + minute + ":" + second;
						Log.i("Calender","Calender" + Calender);
						am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
					}
				}else if(month_now < month){
					String Calender = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
					Log.i("Calender","Calender" + Calender);
					am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
				}else{
					Log.i("Unity", "CalenderYesterday");
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					int after_day = calendar.get(Calendar.DAY_OF_MONTH);
					String Calender = year + "/" + month + "/" + after_day + " " + hour + ":" + minute + ":" + second;
					Log.i("Calender","Calender" + Calender);
					am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
				}
			}else if(year_now < year){
				String Calender = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
				Log.i("Calender","Calender" + Calender);
				am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
			}else{
				Log.i("Unity", "CalenderYesterday");
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				int after_day = calendar.get(Calendar.DAY_OF_MONTH);
				String Calender = year + "/" + month + "/" + after_day + " " + hour + ":" + minute + ":" + second;
				Log.i("Calender","Calender" + Calender);
				am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
			}

			// mainTime saves the main alarm, so the snoozes can restart from it after the chain
			// below has moved the calendar.
			long mainTime = calendar.getTimeInMillis();
			//繰り返し設定 10秒 規定で10回
			for(int loop = 1; loop < 10; loop++) {
				// Request codes tag + 1 .. tag + 9 carry the nine follow-ups at 10, 20 … 90
				// seconds after the main alarm; with the main alarm that makes ten alarms.
				tagid++;
				// TITLE is rewritten with the same Message; the other extras stay as they were set
				// for the main alarm.
				intent.putExtra("TITLE", Message);
				PendingIntent pendingIntent2 = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

				calendar.add(Calendar.SECOND, 10);
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
				int minute1 = calendar.get(Calendar.MINUTE);
				int second1 = calendar.get(Calendar.SECOND);

				String Calender = year + "/" + month + "/" + day + " " + hour1 + ":" + minute1 + ":" + second1;
				Log.i("Calender","Calender" + Calender);
				am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent2);
			}

			//スヌーズ
			//繰り返し設定
			if(alarm_repeat != 0) {

				//スヌーズ回数
				int snooze_number = 120 / alarm_repeat;

				// Back to the main alarm, even when the 10-second chain crossed midnight. The
				// snoozes then start from the main alarm, not from the end of the chain.
				calendar.setTimeInMillis(mainTime);

				// Snoozes take the codes right after the chain, tag + 10 onward, and each one adds
				// to the previous. snooze_number = 120 / alarm_repeat with integer division: 5
				// gives 24 snoozes at 5..120 minutes, 7 gives 17 ending at 119 minutes, and a
				// value above 120 or below 0 gives none.
				for (int loop = 0; loop < snooze_number; loop++)
				{
					tagid++;
					intent.putExtra("TITLE", Message);
					PendingIntent pendingIntent2 = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

					calendar.add(Calendar.MINUTE, alarm_repeat);
					int snooze_hour = calendar.get(Calendar.HOUR_OF_DAY);
					int snooze_minute = calendar.get(Calendar.MINUTE);
					int snooze_second = calendar.get(Calendar.SECOND);
					String snooze_calender = year + "/" + month + "/" + day + " " +
							snooze_hour  + ":" +snooze_minute + ":" +snooze_second;
					Log.i("Calender","Calender" + snooze_calender);
					am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent2);
				}
			}
			Log.i("Unity","当日呼び出しアラーム");
		}
	}

	//毎週アラーム
	public static void SetAlarmRepeat(String TagID, int[] Week, String Message, int Hour,
									  int Min, String sound_file, int alarm_repeat){

		// In Week, a value of 1 selects that weekday and any other value skips it. Each selected
		// weekday gets six weekly passes in its own request-code range.
		Context c = UnityPlayer.currentActivity.getApplicationContext();
		//タグIDを設定する
		int tagid =  Integer.parseInt(TagID);
		//AlarmManagerのインスタンスを生成
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

		//AlarmReceiverを呼び出すためのIntentを設定
		Intent intent = new Intent(c, AlarmReceiver.class);

		intent.putExtra("TAG", TagID);		//Activity用
		intent.putExtra("TITLE", Message);
		intent.putExtra("PRIMARY_KEY", tagid);	//BroadcastReceiver用
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

		//1　日
		//2　月
		//3　火
		//4　水
		//5　木
		//6　金
		//7　土

		//0　日 Week
		//1　月
		//2　火
		//3　水
		//4　木
		//5　金
		//6　土

		for(int i = 0; i < Week.length; i++){
			//曜日判定
			if(Week[i] == 1){
				// Each selected weekday starts from a fresh now, and this snapshot is compared
				// against every pass.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());

				int year_now = calendar.get(Calendar.YEAR);
				int month_now = calendar.get(Calendar.MONTH) + 1;
				int day_now = calendar.get(Calendar.DATE);
				int hour_now = calendar.get(Calendar.HOUR_OF_DAY);
				int minute_now = calendar.get(Calendar.MINUTE);
				int second_now = calendar.get(Calendar.SECOND);

				//カレンダーに値をセットする
				calendar.set(Calendar.HOUR_OF_DAY,Hour);
				calendar.set(Calendar.MINUTE,Min);
				// DAY_OF_WEEK i + 1 maps index 0 to Calendar.SUNDAY (1). The lenient calendar
				// resolves it within the current week, as set by the locale's first day of the
				// week, so the date can fall before today; the comparison below then adds 7 days.
				calendar.set(Calendar.DAY_OF_WEEK,i + 1);
				// 秒数は0ミリ秒を0に設定
				calendar.set(Calendar.SECOND, 0);

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);

				//TagID更新
				tagid = Integer.parseInt(TagID) + (i + 1) * 1000;
				// A pass takes 10 + 120 / alarm_repeat consecutive codes (main, nine follow-ups,
				// snoozes), and the increment at the end of the pass moves to the next free code.
				// With alarm_repeat 1 a pass takes 130 codes and six passes take 780, inside the
				// 1000 stride.
				long mainTime = 0;
				for(int s = 0 ; s < 6; s++) {

						// With no AlarmManager a pass sets nothing and tagid is not advanced.
						if (am != null) {
							//PendingIntentを作成
							PendingIntent pendingIntent = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);


							// From the second of the six passes on, the main alarm is one week
							// after the previous pass's main alarm.
							if (s != 0) {
								//カレンダーに値をセットする
								calendar.setTimeInMillis(mainTime);
								calendar.add(Calendar.DAY_OF_MONTH, 7);
							}

							year = calendar.get(Calendar.YEAR);
							month = calendar.get(Calendar.MONTH) + 1;
							day = calendar.get(Calendar.DAY_OF_MONTH);
							hour = calendar.get(Calendar.HOUR_OF_DAY);
							minute = calendar.get(Calendar.MINUTE);
							second = calendar.get(Calendar.SECOND);

							// Same whole-second comparison as in SetAlarm, but an earlier target
							// moves by 7 days. Passes after the first are already later than now,
							// so they are set as computed.
							if (year_now == year) {
								if (month_now == month) {
									if (day_now == day) {
										if (hour_now == hour) {
											if (minute_now == minute) {
												if (second_now == second) {

													am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

												} else if (second_now < second) {

													am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

												} else {
													Log.i("Unity", "CalenderToday");
													calendar.add(Calendar.DAY_OF_MONTH, 7);

													am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
												}
											} else if (minute_now < minute) {

												am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

											} else {
												Log.i("Unity", "CalenderToday");
												calendar.add(Calendar.DAY_OF_MONTH, 7);

												am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
											}
										} else if (hour_now < hour) {

											am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
										} else {
											Log.i("Unity", "CalenderToday");
											calendar.add(Calendar.DAY_OF_MONTH, 7);

											am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
										}
									} else if (day_now < day) {

										am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
									} else {
										Log.i("Unity", "CalenderYesterday");
										calendar.add(Calendar.DAY_OF_MONTH, 7);

										am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
									}
								} else if (month_now < month) {

									am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
								} else {
									Log.i("Unity", "CalenderYesterday");
									calendar.add(Calendar.DAY_OF_MONTH, 7);

									am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
								}
							} else if (year_now < year) {

								am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
							} else {
								Log.i("Unity", "CalenderYesterday");
								calendar.add(Calendar.DAY_OF_MONTH, 7);

								am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
							}
							// mainTime is read after any 7-day move, so the next pass and the
							// snoozes start from the time actually set.
							mainTime = calendar.getTimeInMillis();
							//繰り返し設定 10秒 規定で10回
							for(int loop = 1; loop < 10; loop++) {
								tagid++;
								intent.putExtra("TITLE", Message);
								PendingIntent pendingIntent2 = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

								calendar.add(Calendar.SECOND, 10);

								am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent2);
							}

							//スヌーズ
							//繰り返し設定
							if(alarm_repeat != 0) {

								//スヌーズ回数
								int snooze_number = 120 / alarm_repeat;

								// Snoozes restart from the main alarm, not from the end of the
								// 10-second chain.
								calendar.setTimeInMillis(mainTime);

								for (int loop = 0; loop < snooze_number; loop++)
								{
									tagid++;
									intent.putExtra("TITLE", Message);
									PendingIntent pendingIntent2 = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);
									calendar.add(Calendar.MINUTE, alarm_repeat);

									am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent2);
								}
							}
							// Moves past the last code of this pass, so the next pass's main alarm
							// takes the following code.
							tagid++;
						}
				}

			}

		}
	}

	//アラーム設定　サーバー時間
	public static void SetAlarm_Server(String TagID, String Message, boolean server_bool, int hours,
									int minutes, int seconds, String sound_file, int alarm_repeat){
		//AlarmReceiverを呼び出すためのIntentを設定
		Context c = UnityPlayer.currentActivity.getApplicationContext();

		//タグIDを設定する
		int tagid =  Integer.parseInt(TagID);

		//AlarmManagerのインスタンスを生成
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

		// Same block layout as SetAlarm, under codes tag .. tag + 9 + 120 / alarm_repeat, so the
		// first range walked by CancelAlarmAll covers it too.
		Intent intent = new Intent(c, AlarmReceiver.class);

		intent.putExtra("TAG", TagID);		//Activity用
		intent.putExtra("TITLE", Message);
		intent.putExtra("PRIMARY_KEY", tagid);	//BroadcastReceiver用
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

		Log.i("Unity","UnitySound" + " " + " soundFileId" + soundFileId);

		//AlarmManagerに設定
		if (am != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			String Calenders = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) +" " +
				calendar.get(Calendar.HOUR_OF_DAY)+ ":" +calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
			Log.i("Calender","Calender" + Calenders);

			//PendingIntentを作成
			PendingIntent pendingIntent = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

			//カレンダーに値をセットする
			if(server_bool){
				// Offset mode: hours, minutes and seconds are added to the device's current time. 1h
				// 30m 0s at 07:00:00 fires at 08:30:00.
				calendar.add(Calendar.HOUR_OF_DAY, hours);
				calendar.add(Calendar.MINUTE,minutes);
				calendar.add(Calendar.SECOND, seconds);
				am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
			}else{
				// Otherwise the three values are read as a time of day, and the alarm is set after
				// the seconds left until 24:00 of that time. Example: 22:30:00 is 81,000 s, which
				// leaves 5,400 s; that is split into 1 h 30 m 0 s and added to the device's
				// current time. 00:00:00 leaves 86,400 s, a full day.
				int  Remaining_time = 86400 - (hours * 60 * 60 + minutes * 60 + seconds) ;
				int  Remaining_hour = Remaining_time / 3600;
				int  Remaining_minute = Remaining_time % 3600 / 60 ;
				int  Remaining_second = Remaining_time % 3600 % 60 ;

				calendar.add(Calendar.HOUR_OF_DAY, Remaining_hour);
				calendar.add(Calendar.MINUTE, Remaining_minute);
				calendar.add(Calendar.SECOND, Remaining_second);
				am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
			}

			String Calenders1 = calendar.get(Calendar.YEAR) + "/" +  (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + " "  +
				calendar.get(Calendar.HOUR_OF_DAY) + ":" +calendar.get(Calendar.MINUTE)+ ":" + calendar.get(Calendar.SECOND);
			Log.i("Calender","Calender" + Calenders1);

			//繰り返し設定 10秒 規定で10回
			for(int loop = 1; loop < 10; loop++) {
				// The follow-ups take codes tag + 1 .. tag + 9 at 10-second steps, leaving the
				// calendar 90 seconds past the main alarm.
				tagid++;
				intent.putExtra("TITLE", Message);
				PendingIntent pendingIntent2 = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

				calendar.add(Calendar.SECOND, 10);

				String Calenders2 = calendar.get(Calendar.YEAR) + "/" +  (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + " "  +
					calendar.get(Calendar.HOUR_OF_DAY) + ":" +calendar.get(Calendar.MINUTE)+ ":" + calendar.get(Calendar.SECOND);
				Log.i("Calender","Calender" + Calenders2);

				am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent2);
			}

			// These fields are read after the chain, so they describe the ninth follow-up; they
			// are used only in log lines.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			String Calenders3 = year + "/" + month + "/" + day +" "
				+ hour+ ":" +minute+ ":" +second;
			Log.i("Calender","9回Calender" + Calenders3);

			//繰り返し設定
			if(alarm_repeat != 0){
				//スヌーズ回数
				int snooze_number = 120 / alarm_repeat;

				// The calendar is not reset to the main alarm here, so snoozes count from the last
				// follow-up. With alarm_repeat 10 there are 12 snoozes: the first at 11 min 30 s
				// after the main alarm and the last at 121 min 30 s.
				for(int loop = 0; loop < snooze_number; loop++) {
					tagid++;
					intent.putExtra("TITLE", Message);
					PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

					calendar.add(Calendar.MINUTE,alarm_repeat);

					String Calendersnooze = year + "/" +  month + "/" + day + " "  +
						calendar.get(Calendar.HOUR_OF_DAY) + ":" +calendar.get(Calendar.MINUTE)+ ":" + calendar.get(Calendar.SECOND);
					Log.i("Calender","Snooze" + Calendersnooze);

					am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntentSnooze);
				}
			}

			Log.i("Unity","当日呼び出しアラーム");
		}
	}

	//毎週アラーム　サーバー時間
	public static void SetAlarmRepeat_Server(String TagID, int[] Week, String Message, boolean server_bool,
										  int Current_Week, int hours, int minutes, int seconds, String sound_file, int alarm_repeat){
		// Unlike SetAlarmRepeat, the first occurrence is not a fixed clock time: hours, minutes
		// and seconds are offsets added to now, on the weekday reached through AddDay.
		// Current_Week uses 1 = Sunday .. 7 = Saturday, the same scale as i + 1.
		Context c = UnityPlayer.currentActivity.getApplicationContext();
		//タグIDを設定する
		int tagid =  Integer.parseInt(TagID);
		//AlarmManagerのインスタンスを生成
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

		//AlarmReceiverを呼び出すためのIntentを設定
		Intent intent = new Intent(c, AlarmReceiver.class);

		intent.putExtra("TAG", TagID);		//Activity用
		intent.putExtra("TITLE", Message);
		intent.putExtra("PRIMARY_KEY", tagid);	//BroadcastReceiver用
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

		//1　日
		//2　月
		//3　火
		//4　水
		//5　木
		//6　金
		//7　土

		//0　日 Week
		//1　月
		//2　火
		//3　水
		//4　木
		//5　金
		//6　土

		for(int i = 0; i < Week.length; i++){
			// Weekday i's alarms are consecutive blocks from tag + (i + 1) * 1000, the ids that
			// CancelAlarmAll walks.
			tagid = Integer.parseInt(TagID) + (i + 1) * 1000;
			//曜日判定
			if(Week[i] == 1){

				// A fresh now is taken per selected weekday; the _now snapshot below is used only
				// in log lines.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());

				int year_now = calendar.get(Calendar.YEAR);
				int month_now = calendar.get(Calendar.MONTH) + 1;
				int day_now = calendar.get(Calendar.DATE);
				int hour_now = calendar.get(Calendar.HOUR_OF_DAY);
				int minute_now = calendar.get(Calendar.MINUTE);
				int second_now = calendar.get(Calendar.SECOND);

				// The calendar is still now. The AddDay gap to the weekday, and the hours, minutes and
				// seconds added below count from it.
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);

				// Four weekly occurrences. Each pass after the first has its main alarm 7 days after
				// the previous pass's main alarm.
				long mainTime = 0;
				// Each pass takes 10 + 120 / alarm_repeat codes, and four passes are set. The six
				// passes per weekday range in CancelAlarmAll cover them, provided alarm_repeat
				// matches.
				for(int s = 0 ; s < 4; s++) {
					// PendingIntentを作成
					PendingIntent pendingIntent = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);
					if(s != 0){
						//カレンダーに値をセットする
						calendar.setTimeInMillis(mainTime);
						calendar.add(Calendar.DAY_OF_MONTH, 7);
					}

					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH) + 1;
					day = calendar.get(Calendar.DATE);
					hour = calendar.get(Calendar.HOUR_OF_DAY);
					minute = calendar.get(Calendar.MINUTE);
					second = calendar.get(Calendar.SECOND);

					String Calenders = year + "/" + month + "/" + day + " "  + calendar.get(Calendar.HOUR_OF_DAY)
							+ ":" +calendar.get(Calendar.MINUTE)+ ":" + calendar.get(Calendar.SECOND);
					Log.i("Calender","Calender" + Calenders);

					String Calenders1 = year_now + "/" + month_now + "/" + day_now + " "  + hour_now + ":" +minute_now+ ":" +second_now;
					Log.i("Calender","Calender" + Calenders1);

					// Only the first pass applies the offsets; later passes are set at mainTime
					// plus 7 days, unchanged.
					if(s != 0){
						am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
					}else if(server_bool){
						// With server_bool true, the same weekday adds only the offsets to now,
						// and another weekday first adds AddDay days. Example: Current_Week 5 and
						// i + 1 = 2 adds 4 days, then 1 h 0 m 0 s gives an alarm four days and one
						// hour from now.
						if(Current_Week == i + 1){
							calendar.add(Calendar.HOUR_OF_DAY, hours);
							calendar.add(Calendar.MINUTE,minutes);
							calendar.add(Calendar.SECOND, seconds);

							am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
						}else{
							calendar.add(Calendar.DAY_OF_MONTH, AddDay(server_bool,Current_Week,i + 1));
							calendar.add(Calendar.HOUR_OF_DAY, hours);
							calendar.add(Calendar.MINUTE,minutes);
							calendar.add(Calendar.SECOND, seconds);

							am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
						}
					}else{
						// With server_bool false, AddDay returns 7 for the same weekday, so
						// today's weekday is pushed a week ahead; both branches here compute the
						// same thing.
						if(Current_Week == i + 1) {
							calendar.add(Calendar.DAY_OF_MONTH, AddDay(server_bool,Current_Week,i + 1));
							calendar.add(Calendar.HOUR_OF_DAY, hours);
							calendar.add(Calendar.MINUTE, minutes);
							calendar.add(Calendar.SECOND, seconds);

							am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
						}else{
							calendar.add(Calendar.DAY_OF_MONTH, AddDay(server_bool,Current_Week,i + 1));
							calendar.add(Calendar.HOUR_OF_DAY, hours);
							calendar.add(Calendar.MINUTE, minutes);
							calendar.add(Calendar.SECOND, seconds);
							am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
						}
					}

					// mainTime holds the first alarm of this pass; the next pass adds 7 days to
					// it.
					mainTime = calendar.getTimeInMillis();
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH) + 1;
					day = calendar.get(Calendar.DAY_OF_MONTH);
					String Calenders2 = year + "/" + month + "/" + day + " " + calendar.get(Calendar.HOUR_OF_DAY)
							+ ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
					Log.i("Calender","Calender1" + Calenders2);

					//繰り返し設定 10秒 規定で10回
					for(int loop = 1; loop < 10; loop++) {
						// The follow-ups reuse the pendingIntent variable for codes main + 1 ..
						// main + 9.
						tagid++;
						intent.putExtra("TITLE", Message);
						pendingIntent = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

						calendar.add(Calendar.SECOND, 10);
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH) + 1;
						day = calendar.get(Calendar.DAY_OF_MONTH);
						hour = calendar.get(Calendar.HOUR_OF_DAY);
						minute = calendar.get(Calendar.MINUTE);
						second = calendar.get(Calendar.SECOND);

						//後日消す
						String Calender2 = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
						Log.i("Calender","Calender1" + Calender2);
						am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
					}

					//繰り返し設定
					if(alarm_repeat != 0) {
						//スヌーズ回数
						int snooze_number = 120 / alarm_repeat;

						// As in SetAlarm_Server, snoozes continue from the last follow-up, 90
						// seconds after the main alarm, not from mainTime.
						for(int loop = 0; loop < snooze_number; loop++) {
							tagid++;
							intent.putExtra("TITLE", Message);
							pendingIntent = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

							calendar.add(Calendar.MINUTE,alarm_repeat);
							String Calendersnooze = year + "/" +  month + "/" + day + " "  +
									calendar.get(Calendar.HOUR_OF_DAY) + ":" +calendar.get(Calendar.MINUTE)+ ":" + calendar.get(Calendar.SECOND);
							Log.i("Calender","Calendersnooze" + Calendersnooze);

							am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);

						}

					}
					// Moves to the code after the last snooze, where the next pass's main alarm
					// goes.
					tagid++;
				}

			}

		}
	}


	/*===========================
	*
	*通知キャンセル(再設定)
	*
	*===========================*/


	//通知キャンセル
	public static void CancelNotification(String tagId, String message, String sound_file){
		//NotificationReceiverを呼び出すためのIntentを設定
		Context c = UnityPlayer.currentActivity.getApplicationContext();
		// The cancel matches because the intent is rebuilt with the receiver class and request
		// code used when scheduling; the extras set below play no part in the match.
		Intent intent = new Intent(c, NotificationReceiver.class);

		//タグIDを設定する
		int id =  Integer.parseInt(tagId);
		intent.putExtra("TAG", tagId);		//Activity用
		intent.putExtra("TITLE", message);
		intent.putExtra("PRIMARY_KEY", id);	//BroadcastReceiver用
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用
		//PendingIntentを作成
		PendingIntent pending = PendingIntent.getBroadcast(c, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		//AlarmManagerを取得
		AlarmManager manager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

		//アラーム解除
		if (manager != null) {
			// Removes any pending alarm for this PendingIntent, including a repeating one.
			manager.cancel(pending);
			// Also cancels the PendingIntent itself, so a later getBroadcast with this code
			// creates a fresh one instead of returning this one.
			pending.cancel();
		}
	}

	//日時カレンダーキャンセル
	public static void CancelCalender(String tagId, String message, String sound_file){
		// Targets the single code tagId under NotificationReceiver, the same receiver and code the
		// notification schedulers use for that tag.
		Context c = UnityPlayer.currentActivity.getApplicationContext();
		//タグIDを設定する
		int tagid =  Integer.parseInt(tagId);
		//AlarmManager
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

		//NotificationReceiverを呼び出すためのIntentを設定
		Intent intent = new Intent(c, NotificationReceiver.class);

		intent.putExtra("TAG", tagId);		//Activity用
		intent.putExtra("TITLE", message);
		intent.putExtra("PRIMARY_KEY", tagid);	//BroadcastReceiver用
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

		//PendingIntentを作成
		PendingIntent pending = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

		if (am != null) {
			// Without FLAG_NO_CREATE a PendingIntent is created when none exists. Cancelling a tag
			// that was never scheduled therefore does nothing harmful.
			am.cancel(pending);
			pending.cancel();
		}


	}

	//アラーム解除
	public static void CancelAlarm(String tagId, String message, String sound_file){
		// Cancels only the base code tagId; the follow-ups and snoozes at higher codes stay set,
		// and CancelAlarmAll covers those.
		Context c = UnityPlayer.currentActivity.getApplicationContext();
		//タグIDを設定する
		int tagid =  Integer.parseInt(tagId);
		//AlarmManager
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

		//AlarmReceiverを呼び出すためのIntentを設定
		Intent intent = new Intent(c, AlarmReceiver.class);

		intent.putExtra("TAG", tagId);		//Activity用
		intent.putExtra("TITLE", message);
		intent.putExtra("PRIMARY_KEY", tagid);	//BroadcastReceiver用
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

		if (am != null) {
			//PendingIntentを作成
			PendingIntent pending = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);
			am.cancel(pending);
			pending.cancel();
		}
	}

	//アラームキャンセル　繰り返し設定
	public static void CancelAlarmAll(String tagId, String message, String sound_file, int alarm_repeat){
		// Walks the layout the alarm schedulers use. Range r (0..7) starts at tag + r * 1000:
		// range 0 holds SetAlarm or SetAlarm_Server, and range i + 1 holds weekday i. Each range
		// is cleared for six passes.
		Context c = UnityPlayer.currentActivity.getApplicationContext();
		//タグIDを設定する
		int tag_id =  Integer.parseInt(tagId);
		//AlarmManager
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

		//AlarmReceiverを呼び出すためのIntentを設定
		Intent intent = new Intent(c, AlarmReceiver.class);

		intent.putExtra("TAG", tagId);		//Activity用
		intent.putExtra("TITLE", message);
		intent.putExtra("PRIMARY_KEY", tag_id);	//BroadcastReceiver用
		int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SOUND_FILE_ID", soundFileId);
		int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
		intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

		for(int loop = 0; loop < 8; loop++){
			int tagid =  Integer.parseInt(tagId) + (loop * 1000);

			//曜日判定
			for(int s = 0 ; s < 6; s++) {
				// Each pass cancels its main code, nine follow-ups and 120 / alarm_repeat snoozes,
				// then steps past them. The pass length is 10 + 120 / alarm_repeat, so
				// alarm_repeat must equal the value used when scheduling, or later passes start at
				// other codes.
				if (am != null) {
					//PendingIntentを作成
					PendingIntent pending = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);

					am.cancel(pending);
					pending.cancel();

					for(int loop_limit = 1; loop_limit < 10; loop_limit++) {
						tagid++;
						intent.putExtra("TITLE", message);
						PendingIntent pendingIntent2 = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);
						am.cancel(pendingIntent2);
						pendingIntent2.cancel();
					}

					//スヌーズ回数
					if(alarm_repeat != 0) {
						// With alarm_repeat 5 each pass clears 34 codes, and six passes clear 204
						// codes per range.
						int snooze_number = 120 / alarm_repeat;
						for(int loop_limit = 0; loop_limit < snooze_number; loop_limit++)
						{
							tagid++;
							intent.putExtra("TITLE", message);
							PendingIntent pendingIntentSnooze = PendingIntent.getBroadcast(c, tagid, intent, PendingIntent.FLAG_IMMUTABLE);
							am.cancel(pendingIntentSnooze);
							pendingIntentSnooze.cancel();
						}
					}

					tagid++;
				}

			}

		}
	}

    /*===========================
	*
	*通知ビューキャンセル
	*
	*===========================*/
	//メッセージ表示キャンセル
	public static void NotificationViewCancel(int nid) {
	// Removes only an already shown notification with id nid and no tag; scheduled alarms are
	// untouched.
	Context c = UnityPlayer.currentActivity.getApplicationContext();

		//NotificationManagerの参照を取得
		NotificationManager notificationManager =
				(NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		//接続しているメッセージを破棄する。
		notificationManager.cancel(nid);
	}


	/**
	 * Removes every notification this app is showing; scheduled alarms stay set and can post
	 * again.
	 */
	public static void NotificationViewCancelAll() {
		//通知ビューキャンセル
		Context c = UnityPlayer.currentActivity.getApplicationContext();

		//NotificationManagerの参照を取得
		NotificationManager notificationManager =
				(NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		//接続しているメッセージを全て破棄する。
		notificationManager.cancelAll();
	}


	/**
	 * Schedules one NotificationReceiver alarm per entry of parallel arrays: entry k uses
	 * tagId[k], message[k] and the offsets at index k, added to now as in AddTime but with no
	 * month step. message, days, hours, minutes and seconds must be at least as long as tagId, or
	 * indexing throws ArrayIndexOutOfBoundsException.
	 */
	public static void NotificationAddTime(String[] tagId, String[] message, int[] days, int[] hours, int[] minutes,
										   int[] seconds,String sound_file){

		//通知(その２)
		//NotificationReceiverを呼び出すためのIntentを設定
		Context c = UnityPlayer.currentActivity.getApplicationContext();

		for(int status = 0; status < tagId.length; status++){

			// Null or empty tags are skipped, so the arrays can hold gaps; any other text must
			// still parse as an int.
			if (tagId[status] != null && !tagId[status].isEmpty()) {

				Intent intent = new Intent(c, NotificationReceiver.class);

				//タグIDを設定する
				int id = Integer.parseInt(tagId[status]);
				intent.putExtra("TAG", tagId[status]);        //Activity用
				intent.putExtra("TITLE", message[status]);
				intent.putExtra("PRIMARY_KEY", id); //BroadcastReceiver用
				int iconId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon_and", "raw", UnityPlayer.currentActivity.getPackageName());
				int soundFileId = UnityPlayer.currentActivity.getResources().getIdentifier(sound_file, "raw", UnityPlayer.currentActivity.getPackageName());
				intent.putExtra("SOUND_FILE_ID", soundFileId);
				intent.putExtra("SMALL_ICON_ID", iconId); //BroadcastReceiver用

				//PendingIntentを作成
				PendingIntent pending = PendingIntent.getBroadcast(c, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				//現在時刻を設定
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());

				//時間を設定
				calendar.add(Calendar.DATE, days[status]);
				calendar.add(Calendar.HOUR_OF_DAY, hours[status]);
				calendar.add(Calendar.MINUTE, minutes[status]);
				calendar.add(Calendar.SECOND, seconds[status]);

				Log.i("UnityNative","days" + days[status] + "hours" + hours[status] + "minutes" + minutes[status] + "seconds" + seconds[status]);


				// Logs the whole Calendar through its toString.
				Log.i("UnityNative","UnityNative/addCalender:" + calendar);
				//AlarmManagerを取得
				AlarmManager manager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
				//AlarmManagerに設定
				if(manager != null) {
					manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
				}

			}
		}
	}

	/**
	 * Returns how many days ahead weekday target_week is from weekday current_week, both 1..7 with
	 * 1 = Sunday. The result is 0..7.
	 */
	private static int AddDay(boolean server_bool,int current_week, int target_week){
		//同じ曜日
		if(current_week == target_week){
			// For the same weekday, server_bool true means today itself (0 days) and false means
			// next week (7).
			if(!server_bool){
				return 7;
			}else{
				return 0;
			}
		}
		//現在の曜日の後日
		if (current_week < target_week) {
			// A later weekday in the same week is the plain difference: Monday (2) to Friday (6)
			// is 4 days.
			return target_week - current_week;
		}

		//現在の曜日より前の曜日
		// An earlier weekday wraps into next week: 6 − current_week + (target_week + 1) = 7 −
		// current_week + target_week. Thursday (5) to Monday (2) → 1 + 3 = 4.
		int next = 6 - current_week;
		for(int loop = 0; loop <= target_week; loop++){
			next ++;
		}

		return next;
	}
}
