/*
 * Builds the discussion tile, which shows an unread count and changes background colour while that
 * count is above zero. A static Handler created in onCreateView repeats the same refresh whenever
 * a message is posted to it, using the latest stored count. A tap opens the topic chat only when a
 * positive landlord id is stored; otherwise it shows tooltip 4. onResume and onPause both reset
 * the stored chat status to 0.
 */
package fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.MyPreferences;

public class FragFour extends Fragment {
    TextView tvText, tvUnreadCount;
    ImageView icon, ivcomingsoon;
    ArrayAdapter<String> adapter;
    View myFragmentView;
    MyPreferences my;
    /**
     * Static, so code elsewhere can post to it without a reference to the fragment; each
     * onCreateView replaces it with a handler bound to the newest view.
     */
    public static Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.one, container, false);
        myFragmentView.setBackgroundColor(0xFF6EA7CF);
        tvText = (TextView) myFragmentView.findViewById(R.id.text);
        icon = (ImageView) myFragmentView.findViewById(R.id.icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.disussion));
        ivcomingsoon = (ImageView) myFragmentView.findViewById(R.id.ivcomingsoon);
        ivcomingsoon.setImageDrawable(getResources().getDrawable(R.drawable.comingsoon));
        // Loaded but hidden, unlike the tiles that keep it visible.
        ivcomingsoon.setVisibility(View.INVISIBLE);
        tvText.setText("DISCUSS WITH ZIP");

        ImageView ivtooltip = (ImageView) myFragmentView
                .findViewById(R.id.ivTooltip);
        ivtooltip.setImageDrawable(getResources().getDrawable(
                R.drawable.tooltip));


        Log.e("LOGGER", "fragFour  "+"onCreate()");

        // Kept for onResume, which depends on onCreateView having set it first.
        my = new MyPreferences(getActivity());
        ivtooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showTooltip(4);
            }
        });
        tvUnreadCount = (TextView) myFragmentView
                .findViewById(R.id.tvUnreadCount);
        // With a stored count of 3, the badge reads "3" and the tile takes the highlight colour;
        // with 0, the badge is blank and the default colour is used.
        if (new MyPreferences(getActivity()).getAREA_UNREAD() > 0) {
            tvUnreadCount.setText("" + new MyPreferences(getActivity())
                    .getAREA_UNREAD());
            myFragmentView.setBackgroundColor(0xFF53ADA1);
        } else {
            tvUnreadCount.setText("");
            myFragmentView.setBackgroundColor(0xFF6EA7CF);
        }

        myFragmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (Long.parseLong(new MyPreferences(getActivity()).getLANDLORDID()) > 0) {
                        ((BaseActivity) getActivity()).showTopic_ChatZip();
                    } else {
                        ((BaseActivity) getActivity()).showTooltip(4);
                    }
                }
            }
        });

        // The message content is ignored; any message re-reads the unread count and updates the
        // badge and background as in onCreateView.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Skips the update once the fragment is detached, because MyPreferences needs the
                // activity as its context.
                if (getActivity() != null) {
                    if (new MyPreferences(getActivity()).getAREA_UNREAD() > 0) {
                        if(getActivity() != null) {
                            tvUnreadCount.setText(""
                                    + new MyPreferences(getActivity())
                                    .getAREA_UNREAD());
                        }
                        myFragmentView.setBackgroundColor(0xFF53ADA1);
                    } else {
                        tvUnreadCount.setText("");
                        myFragmentView.setBackgroundColor(0xFF6EA7CF);
                    }
                }
            }
        };

        return myFragmentView;
    }

    @Override
    public void onResume() {
        Log.e("LOGGER", "fragFour  " + "onResume()");
        if (getActivity() != null) {
            // Sets the stored chat status to 0 before the count is refreshed; onPause sets the
            // same value.
            my.setZIP_CHAT_STATUS(0);
            if (my.getAREA_UNREAD() == 0) {
                tvUnreadCount.setText("");
            } else {
                tvUnreadCount.setText("" + my.getAREA_UNREAD());
            }
        }
        if (tvText != null) {
            // A positive landlord id with area "east" gives "DISCUSS WITH EAST"; otherwise the
            // label stays "DISCUSS WITH ZIP".
            if (Long.parseLong(new MyPreferences(getActivity()).getLANDLORDID()) > 0)
                tvText.setText("DISCUSS WITH " + new MyPreferences(getActivity()).getAREA().toUpperCase());
            else
                tvText.setText("DISCUSS WITH ZIP");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        new MyPreferences(getActivity()).setZIP_CHAT_STATUS(0);

        Log.e("LOGGER", "fragFour  " + "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("LOGGER", "fragFour  " + "onStop()");
    }
}
