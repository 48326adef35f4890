/*
 * Fetches a local-notification ad, asks the user once whether notifications are welcome, and posts
 * the ad from an alarm at a chosen time. load asks RevMobClient for data, and the listener hands
 * it back through updateWithData, which stores it and calls schedule if schedule was already
 * requested. schedule registers one static broadcast receiver and sets an RTC alarm on an intent
 * whose action is receiverID. When that broadcast arrives, createNotification posts a system
 * notification whose tap reopens the activity with the click URL, which openNotification then
 * reads and opens. The user's answer lives in the "RevMob" shared preferences, and it, the
 * receiver and the notification id are shared by every instance.
 */
package com.revmob.ads.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.revmob.RevMobAdsListener;
import com.revmob.ads.internal.Ad;
import com.revmob.ads.internal.AdState;
import com.revmob.ads.notification.client.NotificationClientListener;
import com.revmob.ads.notification.client.NotificationData;
import com.revmob.android.RevMobContext;
import com.revmob.client.AdData;
import com.revmob.client.RevMobClient;
import com.revmob.internal.MarketAsyncManager;
import com.revmob.internal.RMLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RevMobNotification implements Ad {

	private static final String ACCEPT_KEY = "AcceptNotification";
	private static final String CLICK_URL_KEY = "revmobClickUrl";
	private static final String receiverID;
	private static final int notificationId;
	static {
		// Computed once per class load, so every instance in the process posts under one id and a
		// new notification replaces the last; the int cast keeps only the low 32 bits of the time,
		// which may be negative.
		notificationId = (int)Calendar.getInstance().getTimeInMillis();
		receiverID = "RevMobNotification-"+notificationId;
	}
	
	private Activity activity;
	private AdState state;
	private RevMobAdsListener publisherListener;
	private NotificationData data;
	private int publisherIcon;

	/**
	 * Static, so at most one receiver is registered at a time, whichever instance registered it
	 * last.
	 */
	static BroadcastReceiver receiver = null;
	static boolean receiverRegistered = false; 
	/**
	 * Set by schedule and cleared by cancel, so data that arrives after schedule was called still
	 * gets scheduled in updateWithData.
	 */
	private boolean autoschedule = false; 
	/**
	 * When not null, this overrides the fire date sent by the server.
	 */
	private Calendar publisherFireDate;

	public RevMobNotification(final Activity activity, int publisherIcon, final RevMobAdsListener publisherListener, final Calendar publisherFireDate) {
		this.activity = activity;
		this.publisherIcon = publisherIcon; 
		this.publisherListener = publisherListener;
		this.publisherFireDate = publisherFireDate;
		this.state = AdState.CREATED;
	}

	public void load() {
		load(null);
	}

	/**
	 * A stored "false" skips the fetch and marks the ad CLOSED; no answer or "true" fetches, but
	 * only from CREATED or CLOSED, so a LOADED or DISPLAYED ad ignores repeated loads.
	 */
	public void load(String placementId) {
		Boolean acceptance = userAcceptNotification();
		if(!Boolean.FALSE.equals(acceptance)) {
			if (state == AdState.CREATED || state == AdState.CLOSED) {
				
				if(placementId != null){
					RMLog.i("Loading Notification " + placementId);
				} else {
					RMLog.i("Loading Notification");
				}
				
				RevMobClient.getInstance().fetchNotification(placementId,
						RevMobContext.toPayload(activity), new NotificationClientListener(this, publisherListener));
			} 
		} else {
			RMLog.i("User does not want to receive notifications");
			this.state = AdState.CLOSED;
		}

	}

	@Override
	public void updateWithData(AdData advertisement) {
		state = AdState.LOADED;
		data = (NotificationData) advertisement;
		data.setPublisherIcon(publisherIcon);
		if(publisherListener != null) {
			publisherListener.onRevMobAdReceived();
		}
		if(autoschedule) {
			schedule();
		}
	}

	/**
	 * Removing the answer makes userAcceptNotification return null again, so the next schedule
	 * shows the question anew.
	 */
	static void clearAcceptNotification(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences("RevMob", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(ACCEPT_KEY);
		editor.commit();
	}

	/**
	 * Three states: null when nothing is stored (the empty default), otherwise the parsed value,
	 * where parseBoolean yields false for anything but "true" in any case.
	 */
	Boolean userAcceptNotification() {
		SharedPreferences settings = activity.getSharedPreferences("RevMob", Context.MODE_PRIVATE);
		String acceptance = settings.getString(ACCEPT_KEY, "");

		if(acceptance.equals("")) {
			return null;
		} else {
			return Boolean.parseBoolean(acceptance);
		}
	}

	/**
	 * OK stores "true" and Cancel stores "false"; closing the dialog another way stores nothing,
	 * so the answer stays null.
	 */
	public static void showAcceptNotificationPopup(final Activity activity, final String acceptanceQuestion) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences settings = activity
						.getSharedPreferences("RevMob", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(ACCEPT_KEY, String.valueOf(true));
				editor.commit();
			}
		};
		
		DialogInterface.OnClickListener declineListener =  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences settings = activity
						.getSharedPreferences("RevMob", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(ACCEPT_KEY, String.valueOf(false));
				editor.commit();
			}
		};
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
		.setMessage(acceptanceQuestion)
		.setPositiveButton("OK", acceptListener)
		.setNegativeButton("Cancel", declineListener);

		dialog.show();
			}
		});
	}

	private boolean isLoaded() {
		return data != null;
	}

	/**
	 * The alarm is cancelled by rebuilding an equal PendingIntent (same action, request code 0);
	 * since the receiver is static, this also stops delivery scheduled by any other instance.
	 */
	public void cancel() {
		this.autoschedule = false;
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(activity, 0, new Intent(receiverID), PendingIntent.FLAG_UPDATE_CURRENT));
		if(receiver != null) {
			activity.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		receiverRegistered = false;
	}
	
	/**
	 * Before data arrives this only sets autoschedule; the question is shown when no answer is
	 * stored, but scheduling goes on and the receiver checks the answer when the alarm fires.
	 */
	public void schedule() {
		this.autoschedule = true;
		if(isLoaded()){
			if(userAcceptNotification() == null) {
				showAcceptNotificationPopup(activity, data.getAcceptanceQuestion());
			}

			registerReceiver(this, activity, data);
			int therequestCode = 0;
			
			Intent intent = new Intent(receiverID);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, therequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// With neither date set this stays 0, a time in the past, so the alarm fires at once.
			long triggerTime = 0;
			Calendar calendar = (publisherFireDate != null) ? publisherFireDate : data.getFireDate();
			if(calendar != null) {
				triggerTime = calendar.getTimeInMillis();
			
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    RMLog.i("Notification scheduled to " + sdf.format(calendar.getTime()));
			}
			
			AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			// Same action and request code with FLAG_UPDATE_CURRENT mean a later schedule replaces
			// the earlier alarm; RTC does not wake a sleeping device.
			am.set(AlarmManager.RTC, triggerTime, pendingIntent);
		}

	}

	static void registerReceiver(final RevMobNotification revmobNotification, final Activity activity, final NotificationData data) {
		// Each call replaces the earlier receiver, so the receiver posts this instance's data.
		if(receiver != null) {
			activity.getApplicationContext().unregisterReceiver(receiver);
		}

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// A user who declined notifications, even after the alarm was set, gets none.
					if(!Boolean.FALSE.equals(revmobNotification.userAcceptNotification())) {
						createNotification(revmobNotification, activity, data);
					}
				}catch (Exception e) {
					 RMLog.w("It was not possible to create a notification. Did you set a valid icon?", e);
				}
			}
		};

		// Only the alarm's broadcast posts the notification.
		IntentFilter intentFilter = new IntentFilter(receiverID);

		activity.getApplicationContext().registerReceiver(receiver, intentFilter);
		receiverRegistered = true;
	}

	@SuppressWarnings("deprecation")
	static void createNotification(RevMobNotification revmobNotification, Activity activity, NotificationData data) {
		revmobNotification.state = AdState.DISPLAYED;
		if(revmobNotification.publisherListener != null) {
			revmobNotification.publisherListener.onRevMobAdDisplayed();
		}

		RMLog.i("Creating Notification");

		// The tap relaunches the same activity class carrying the click URL, which
		// openNotification looks for.
		Intent activityClickIntent = new Intent(activity, activity.getClass());
		activityClickIntent.putExtra(CLICK_URL_KEY, data.getClickUrl());
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, activityClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification();
		notification.setLatestEventInfo(activity, data.getMessage(),  data.getAlertAction(), pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = data.getPublisherIcon();

		// Any sound value just turns on the default sound; its content is not used.
		if(data.getSound() != null) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// Stamped with the posting time, not the scheduled fire date.
		notification.when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * The extra is removed before opening, so calling this again on the same intent does not open
	 * the URL twice; extras without a URL only log a warning.
	 */
	public static void openNotification(final Activity currentActivity) {
		if(currentActivity.getIntent() != null){
			Bundle extras = currentActivity.getIntent().getExtras();
			if (extras != null) {
				final String clickUrl = extras.getString(CLICK_URL_KEY); 
				currentActivity.getIntent().removeExtra(CLICK_URL_KEY);
				if(clickUrl != null) {
					RMLog.i("Opening Notification");
					
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MarketAsyncManager marketAsyncManager = new MarketAsyncManager(currentActivity, clickUrl, null);
							marketAsyncManager.execute();
						}
					});
				} else {
					RMLog.w("It was not possible to open the notification.");
				}
			}
		}
	}

}
