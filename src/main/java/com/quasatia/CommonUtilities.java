package com.quasatia;

import android.content.Context;
import android.content.Intent;

import utils.Data;

/**
 * Push notification constants and helpers.
 */
public final class CommonUtilities {


	// server registration url
    public static final String SERVER_URL = Data.BASE_URL+ "alpha.php";
 
    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";
 
    /**
     * Tag used on log messages.
     */
    public static final String TAG = "AndroidHive GCM";
 
    /**
     * Receivers must register for this exact action string to get displayMessage broadcasts.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";
 
    public static final String EXTRA_MESSAGE = "message";
 
    /**
     * Notifies UI to display a message.
     * 
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // The text travels under EXTRA_MESSAGE. No permission is given, so any receiver of this
        // action gets it.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
