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
 * Apartment chat tile of the dashboard. The badge shows the unread apartment chat count kept in the
 * preferences; GCMIntentService raises it and pokes handler.
 */
public class FragThree extends Fragment {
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
        icon.setImageDrawable(getResources().getDrawable(R.drawable.chatwithapartmentjpg));
        ivcomingsoon = (ImageView) myFragmentView.findViewById(R.id.ivcomingsoon);
        ivcomingsoon.setImageDrawable(getResources().getDrawable(R.drawable.comingsoon));
        ivcomingsoon.setVisibility(View.INVISIBLE);
        tvText.setText("CHAT WITH SOCIETY");

        ImageView ivtooltip = (ImageView) myFragmentView
                .findViewById(R.id.ivTooltip);
        ivtooltip.setImageDrawable(getResources().getDrawable(
                R.drawable.tooltip));

        Log.e("LOGGER", "fragThree  " + "onCreate()");

        my = new MyPreferences(getActivity());
        ivtooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showTooltip(3);
            }
        });
        tvUnreadCount = (TextView) myFragmentView
                .findViewById(R.id.tvUnreadCount);
        if (new MyPreferences(getActivity()).getAPT_CHAT_UNREAD() > 0) {
            tvUnreadCount.setText("" + new MyPreferences(getActivity())
                    .getAPT_CHAT_UNREAD());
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
                        ((BaseActivity) getActivity()).showInAptTopic();
                    } else {
                        ((BaseActivity) getActivity()).showTooltip(3);
                    }
                }
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() != null) {
                    if (new MyPreferences(getActivity()).getAPT_CHAT_UNREAD() > 0) {
                        tvUnreadCount.setText(""
                                + new MyPreferences(getActivity())
                                .getAPT_CHAT_UNREAD());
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
        Log.e("LOGGER", "fragThree  " + "onResume()");
        if (getActivity() != null) {
            // The apartment chat is not open while the dashboard shows, so GCMIntentService must
            // count new messages again instead of handing them to the open chat.
            my.setAPARTMENT_CHAT_STATUS(0);
            if (my.getAPT_CHAT_UNREAD() == 0) {
                tvUnreadCount.setText("");
                myFragmentView.setBackgroundColor(0xFF6EA7CF);
            } else {
                tvUnreadCount.setText("" + my.getAPT_CHAT_UNREAD());
                myFragmentView.setBackgroundColor(0xFF53ADA1);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        new MyPreferences(getActivity()).setAPARTMENT_CHAT_STATUS(0);

        Log.e("LOGGER", "fragThree  " + "onPause()");
        super.onPause();
    }
}
