/*
 * Receives Firebase Cloud Messaging messages and turns those with a notification payload into a
 * local notification that reopens the activity held by TopGameHelper. The channel id and small
 * icon come from resource ids configured in TopGameParams, so both singletons must be set up
 * before a message arrives. Each PendingIntent and notify call is mirrored to the push tracking
 * helper with the same arguments. Every notification is posted with id 0, so a new message
 * replaces the one shown before.
 */
package com.evsara.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.evsara.sdk.TopGameHelper;
import com.evsara.sdk.TopGameParams;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	private void showNotification(String title,String message)
	{
		// Requires TopGameHelper to hold a live activity; only its class is used, and
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward by finishing the activities
		// above it.
		Intent intent = new Intent(this, TopGameHelper.getInstance().getActivity().getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The hooks before and after getActivity receive the same context, request code, intent
		// and flags as the real call.
		PushAutoTrackHelper.hookIntentGetActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		// FLAG_ONE_SHOT lets the PendingIntent fire once; request code 0 means every notification
		// reuses the same PendingIntent slot.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		
		// The configured value is a string resource id, resolved here to the channel id used by
		// both the builder and the channel created below.
		String channelId = getString(TopGameParams.getInstance().getDefaultNotificationChannelId());
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
				.setSmallIcon(TopGameParams.getInstance().getIcLauncher())
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setColor(Color.parseColor("#FFA000"))
				.setContentIntent(pendingIntent);
				
		
		NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; creating a channel whose id already exists keeps the
		// user's importance setting, so doing it on every message does not reset it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}
		
		Notification notification = notificationBuilder.build();
		notificationManager.notify(0, notification);
		PushAutoTrackHelper.onNotify(notificationManager, 0, notification);
		
	}

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		super.onMessageReceived(message);
		Log.e("LOG_TAG", "messageReceived_a:" + message);
		// Data-only messages carry no notification payload
		if (message.getNotification() == null)
		{
			return;
		}
		// A notification may come without a title or without a body; either is shown empty.
		Log.e("LOG_TAG", "messageReceived_b:" + message.getNotification().getBody());
		showNotification(message.getNotification().getTitle(), message.getNotification().getBody());
	}

	@Override
	public void onNewToken(String token)
	{
		// Only forwards to the base class; the new token is not stored or sent anywhere here.
		super.onNewToken(token);
	}
}
