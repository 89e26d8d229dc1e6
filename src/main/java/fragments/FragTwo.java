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
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.MyPreferences;

/**
 * Notice board tile of the dashboard. The badge shows the unread notice count kept in the
 * preferences; GCMIntentService raises it and pokes handler.
 */
public class FragTwo extends Fragment {
    TextView tvText, tvUnreadCount;
    ImageView icon, ivcomingsoon;
    View myFragmentView;
    MyPreferences my;
    public static Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.one, container, false);
        myFragmentView.setBackgroundColor(0xFF6EA7CF);
        tvText = (TextView) myFragmentView.findViewById(R.id.text);
        icon = (ImageView) myFragmentView.findViewById(R.id.icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.notice_tool));
        ivcomingsoon = (ImageView) myFragmentView.findViewById(R.id.ivcomingsoon);
        ivcomingsoon.setImageDrawable(getResources().getDrawable(R.drawable.comingsoon));
        ivcomingsoon.setVisibility(View.INVISIBLE);
        tvText.setText("NOTICE BOARD");

        ImageView ivtooltip = (ImageView) myFragmentView
                .findViewById(R.id.ivTooltip);
        ivtooltip.setImageDrawable(getResources().getDrawable(
                R.drawable.tooltip));

        Log.e("LOGGER", "fragTwo  " + "onCreate()");

        my = new MyPreferences(getActivity());
        ivtooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showTooltip(2);
            }
        });
        tvUnreadCount = (TextView) myFragmentView
                .findViewById(R.id.tvUnreadCount);
        if (new MyPreferences(getActivity()).getNOTICE_UNREAD() > 0) {
            tvUnreadCount.setText("" + new MyPreferences(getActivity())
                    .getNOTICE_UNREAD());
            myFragmentView.setBackgroundColor(0xFF53ADA1);
        } else {
            tvUnreadCount.setText("");
            myFragmentView.setBackgroundColor(0xFF6EA7CF);
        }

        myFragmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Without a residence the tooltip offers to add one instead.
                    if (Long.parseLong(new MyPreferences(getActivity()).getLANDLORDID()) > 0) {
                        ((BaseActivity) getActivity()).showNotice();
                    } else {
                        ((BaseActivity) getActivity()).showTooltip(2);
                    }
                }
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() != null) {
                    if (new MyPreferences(getActivity()).getNOTICE_UNREAD() > 0) {
                        tvUnreadCount.setText(""
                                + new MyPreferences(getActivity())
                                .getNOTICE_UNREAD());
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
        Log.e("LOGGER", "fragTwo  " + "onResume()");
        if (getActivity() != null) {
            // The notice board is not open while the dashboard shows, so GCMIntentService must
            // count new notices again instead of handing them to the board.
            my.setNOTICE_STATUS(0);
            if (my.getNOTICE_UNREAD() == 0) {
                tvUnreadCount.setText("");
                myFragmentView.setBackgroundColor(0xFF6EA7CF);
            } else {
                tvUnreadCount.setText("" + my.getNOTICE_UNREAD());
                myFragmentView.setBackgroundColor(0xFF53ADA1);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        new MyPreferences(getActivity()).setNOTICE_STATUS(0);

        Log.e("LOGGER", "fragTwo  " + "onPause()");
        super.onPause();
    }
}
