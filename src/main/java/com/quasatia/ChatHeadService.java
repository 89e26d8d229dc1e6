/*
 * Shows a floating chat head above other apps each time the service is started with a message.
 * onCreate builds three overlay views, adds them to the WindowManager and wires their touch and
 * click handling: the icon, a text label just above it, and a dustbin target near the bottom.
 * onStartCommand then fills these views from the intent extras, picks an icon, vibrates and may
 * play a sound. Dragging the icon moves the icon and label together and reveals the dustbin, and
 * dragging low enough stops the service. Tapping the icon opens BaseActivity and stops the
 * service.
 */
package com.quasatia;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import utils.MyPreferences;

public class ChatHeadService extends Service {
    private WindowManager windowManager;
    public ImageView cancel;
    public TextView label;
    public ImageView chatHead;
    /**
     * Window positions for the icon, the label and the dustbin. The touch listener changes them in
     * place on each move and pushes them back with updateViewLayout.
     */
    WindowManager.LayoutParams params, paramstv, paramcancel;
    String name,message,chat_type,typetxt;
    /**
     * Screen size in pixels, read once in onCreate. It is used to centre the dustbin, to place its
     * row and to set the drop threshold.
     */
    int height,width;
    Vibrator vib;
    Uri uri;
    Ringtone r ;
    MyPreferences my;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused with null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each extra is URL-decoded as UTF-8. Without a bundle, the fields keep whatever the
        // previous start left in them.
        Bundle b = intent.getExtras();
        if (b != null)
        {
            try {
                name = URLDecoder.decode(b.getString("name"), "UTF-8");
                message = URLDecoder.decode(b.getString("message"), "UTF-8");
                chat_type = URLDecoder.decode(b.getString("chat_type"), "UTF-8");
                typetxt = URLDecoder.decode(b.getString("type"), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        // onCreate has already created these views before the first start. The dustbin stays
        // hidden until a drag begins.
        cancel.setImageResource(R.drawable.dustbin);
        Log.e("LOGGER", "cancel = " + cancel.getWidth());
        label.setText(message);
        label.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.INVISIBLE);

        // "msg" picks the icon from chat_type, so chat_type "help" gives icon_help. An unknown
        // chat_type, or a type other than "msg" or "topic", leaves the icon as it was.
        if(typetxt.equals("msg"))
        {
            if (chat_type.equals("notice")) {
                chatHead.setImageResource(R.drawable.icon_notice);
            } else if (chat_type.equals("building")) {
                chatHead.setImageResource(R.drawable.icon_apartment);
            }else if(chat_type.equals("help")){
                chatHead.setImageResource(R.drawable.icon_help);
            }else if(chat_type.equals("neighbour")){
                chatHead.setImageResource(R.drawable.icon_zip);
            }else if(chat_type.equals("one_to_one")){
                chatHead.setImageResource(R.drawable.icon_oto);
            }
        }else if(typetxt.equals("topic")){
            chatHead.setImageResource(R.drawable.messenger);
        }

        // Vibrates for 500 ms on every arrival, whatever the sound setting.
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vib.vibrate(500);

        // Builds an android.resource URI for the bundled raw alert sound, which is played only if
        // the preference below allows it.
        try {
             uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.viber_alert);
        } catch (Exception e) {
            e.printStackTrace();
        }

        chatHead.setVisibility(View.VISIBLE);

        if(my.getNOTIFICATION_SOUND()) {

            r = RingtoneManager.getRingtone(getApplicationContext(), uri);
            r.play();
        }

        // The Handler is created on the main thread, where onStartCommand runs. Two seconds after
        // each message it removes the label and leaves only the icon.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                label.setVisibility(View.GONE);
            }
        }, 2000);

        // Not restarted after its process is killed: a restart would bring no intent to show.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        my = new MyPreferences(this);
        chatHead = new ImageView(this);
        label = new TextView(this);
        cancel = new ImageView(this);

        // The size is read once, so a later rotation does not change height or width.
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        height = size.y;
        width = size.x;

        Log.e("LOGGER","messanger serive called..........................................................................." + message);

        // The overlay type and FLAG_NOT_FOCUSABLE let the views float over other apps without
        // taking key focus. Input outside them still reaches the app below.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, // ViewGroup.LayoutParams.WRAP_CONTENT
                WindowManager.LayoutParams.WRAP_CONTENT, // ViewGroup.LayoutParams.WRAP_CONTENT
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // The icon starts at (10, 500) and the label at (10, 450), 50 pixels above it. Moves keep
        // this gap because both get the same offset.
        params.x = 10;
        params.y = 500;

        paramstv = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, // ViewGroup.LayoutParams.WRAP_CONTENT
                WindowManager.LayoutParams.WRAP_CONTENT, // ViewGroup.LayoutParams.WRAP_CONTENT
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        paramstv.gravity = Gravity.TOP | Gravity.LEFT;

        paramstv.x = 10;
        paramstv.y = 450;

        paramcancel = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, // ViewGroup.LayoutParams.WRAP_CONTENT
                WindowManager.LayoutParams.WRAP_CONTENT, // ViewGroup.LayoutParams.WRAP_CONTENT
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        paramcancel.gravity = Gravity.LEFT;

        // Centres the dustbin. Before layout getWidth() is 0, so on a 1080-wide screen x is 540. y
        // is seven eighths of the height, so 1680 for height 1920.
        paramcancel.x = width/2- cancel.getWidth()/2;
        paramcancel.y = height - height / 8;

        chatHead.setOnTouchListener(new View.OnTouchListener() {
            // These are the positions at the press. Each move adds the finger's total displacement
            // to them, rather than adding up per-event steps, so no rounding drift builds up.
            private int initialX;
            private int initialY;
            private int iniX;
            private int iniY;
            private int cancelX;
            private int cancelY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    // Records where the press started for the views and the finger. handled stays
                    // false here, so the press also reaches the click listener.
                    case MotionEvent.ACTION_DOWN:

                        initialX = params.x;
                        initialY = params.y;
                        iniX = paramstv.x;
                        iniY = paramstv.y;
                        cancelX = paramcancel.x;
                        cancelY = paramcancel.y;

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        if(initialTouchX<=event.getRawX()+20 && initialTouchX >= event.getRawX()-20 && initialTouchY<=event.getRawY()+20 && initialTouchY >= event.getRawY()-20) {

                        }else {
                            handled = true;
                        }

                        break;

                    case MotionEvent.ACTION_UP:

                        // a release close to the press point is left to the click listener
                        if(initialTouchX<=event.getRawX()+20 && initialTouchX >= event.getRawX()-20 && initialTouchY<=event.getRawY()+20 && initialTouchY >= event.getRawY()-20) {

                        }else{
                            // A real drag hides the dustbin again and consumes the release.
                            cancel.setVisibility(View.INVISIBLE);

                            handled = true;
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Example: params start at (10, 500) and the press is at (100, 600). With
                        // the finger at (160, 900), params become (70, 800) and the label (70,
                        // 750).
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        paramstv.x = iniX + (int) (event.getRawX() - initialTouchX);
                        paramstv.y = iniY + (int) (event.getRawY() - initialTouchY);

                        // The dustbin keeps its starting row and is re-centred with its width,
                        // which is measured by now. It is shown for as long as the drag lasts.
                        paramcancel.y = cancelY;
                        paramcancel.x = width/2- cancel.getWidth()/2;

                        cancel.setVisibility(View.VISIBLE);

                        // For height 1920 the threshold is 1920 - 213 = 1707, because integer
                        // division gives 1920/9 = 213. A raw y of 1707 or more closes the head.
                        int limit = height - height / 9;

                        // dragged down onto the dustbin: close the chat head
                        if(event.getRawY() >= limit){
                            Log.e("LOGGER","Reached to cancel place....");
                            vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vib.vibrate(200);
                            // stopSelf lets the system destroy the service, and onDestroy then
                            // removes the icon window.
                            stopSelf();
                            cancel.setVisibility(View.GONE);
                        }

                        // updateViewLayout throws for a view no longer attached to the window
                        // manager, and such exceptions are caught and printed here.
                        try {
                            windowManager.updateViewLayout(label, paramstv);
                            windowManager.updateViewLayout(cancel, paramcancel);
                            windowManager.updateViewLayout(chatHead, params);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Log.e("LOGGER","current = " + event.getRawY() + " Limit = " + cancelX + " height = " + cancel.getWidth());

                        handled = true;

                        break;
                }
                return handled;
            }
        });


        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
            label.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
        else
            label.setBackground(getResources().getDrawable(R.drawable.button_bg));

        label.setTextColor(Color.BLACK);
        label.setPadding(8, 2, 8, 2);

        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // A service context needs NEW_TASK to start an activity. CLEAR_TASK clears any
                // existing task, so BaseActivity opens as the launcher entry in a fresh task.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                it.setAction(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(ChatHeadService.this, com.quasatia.BaseActivity.class);
                it.setComponent(cn);
                startActivity(it);
                stopSelf();
                // The views are hidden at once because stopSelf does not destroy the service
                // immediately.
                if(chatHead!=null)
                    chatHead.setVisibility(View.GONE);

                if(label!=null)
                    label.setVisibility(View.GONE);
                if(cancel!=null)
                    cancel.setVisibility(View.GONE);
            }
        });
        // Each view becomes its own overlay window, so updateViewLayout can move each one on its
        // own.
        windowManager.addView(chatHead, this.params);
        windowManager.addView(label, this.paramstv);
        windowManager.addView(cancel, this.paramcancel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the icon window when the service ends, whether it ended through the drop, the
        // click or the system.
        if (chatHead != null) windowManager.removeView(chatHead);
    }
}
