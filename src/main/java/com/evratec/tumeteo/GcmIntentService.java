package com.evratec.tumeteo;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evratec.tumeteo.downloader.DownloaderHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
	
	
    /**
     * Every message uses this fixed id, so a new notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
	private String TAG = "tuMeteo";
	
	private TuMeteoApp mApp;

	
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
     		
    	mApp = (TuMeteoApp) getApplication();
    	
    	// Reload the saved URLs before downloading, so the request uses the last persisted values
    	// and not only the class defaults.
    	Constants.restoreConstantsFromSavedPreferences(this);

        
        
        
        // An empty bundle posts nothing, but the wake lock is still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
                
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
                
                
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	// A failed download is only printed. The notification is still posted with the old
            	// list.
            	try {
					mApp.setmTiempoEnVivoList(DownloaderHelper.getTiempoEnVivo());					
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
        	    // The server text comes in the "message" extra. Without it a fixed "test" text is
        	    // shown.
        	    if(extras.containsKey("message")){
        	    	sendNotification(extras.getString("message"));
        	    }else{
        	    	sendNotification("test");
        	    }
                Log.i(TAG, "Received: " + extras.toString());
                
                
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    // This is just one simple example of what you might choose to do with
    // a GCM message.
    private void sendNotification(String msg) {
    	 
    	mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

    	
    	Intent i = null;
    	PendingIntent pendingIntent = null;
    	
    	// This picks what a tap opens. With no task of this app running it opens SplashActivity.
    	// Otherwise it opens MainFragmentActivity, and if an activity is visible the list is
    	// refreshed first.
    	if (!isRunning(this)){
    		
    		i = new Intent(this, SplashActivity.class);
    		i.putExtra("shouldOpenLateralMenu", true);
    		// Request code 0 with no flags returns any matching existing PendingIntent unchanged,
    		// along with its original extras.
    		pendingIntent = PendingIntent.getActivity(this, 0, i, 0); 
        	
    	}else{
    		
    		if (!mApp.isActivityVisible()){
    			
	    		i = new Intent(this, MainFragmentActivity.class);
	    		i.putExtra("shouldOpenLateralMenu", true);
	            pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
    		}else{
    			
    			mApp.refreshTiempoEnVivo();
    			i = new Intent(this, MainFragmentActivity.class);
	    		i.putExtra("shouldOpenLateralMenu", true);
	            pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
	            
    		}

    	}    	

    	
    			NotificationCompat.Builder mBuilder =
    					
    			new NotificationCompat.Builder(this)
    			.setSmallIcon(R.drawable.ic_launcher)
    			.setContentTitle(getApplication().getText(R.string.app_name))
    			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
    			.setContentText(msg).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    	
    	
    	if (pendingIntent != null){
    		mBuilder.setContentIntent(pendingIntent);
    	}
    	
    	Notification mNotification = mBuilder.build();
    	
    	// This assignment replaces every flag the builder set with auto-cancel, so the
    	// notification is removed once tapped.
    	mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    	
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }
    
    
    /**
     * Returns true as soon as any running task has a base activity from this package.
     */
    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }
}
