/*
 * Builds a dashboard tile for handymen with an icon, a label, a tooltip button and an empty unread
 * badge. A tap opens the handymen screen only when a positive landlord id is stored; otherwise it
 * shows tooltip 5. onResume adds the stored area to the label when the landlord id is positive.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.MyPreferences;

public class FragFive extends Fragment {
    TextView tvText, tvUnreadCount;
    ImageView icon;
    ArrayAdapter<String> adapter;
    View myFragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.one, container, false);
        // This colour is replaced by a different one in onResume, so the tile shows the onResume
        // colour once it is visible.
        myFragmentView.setBackgroundColor(0xFF2A7CCF);


        ImageView ivtooltip = (ImageView) myFragmentView.findViewById(R.id.ivTooltip);
        ivtooltip.setImageDrawable(getResources().getDrawable(R.drawable.tooltip));
        ivtooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showTooltip(5);
            }
        });
        tvText = (TextView) myFragmentView.findViewById(R.id.text);
        icon = (ImageView) myFragmentView.findViewById(R.id.icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.handyman));

        tvText.setText("HANDYMEN");

        tvUnreadCount = (TextView) myFragmentView.findViewById(R.id.tvUnreadCount);
        tvUnreadCount.setText("");
        myFragmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The stored landlord id must parse as a long. For example, "42" opens the
                    // handymen screen, while "0" shows tooltip 5.
                    if (Long.parseLong(new MyPreferences(getActivity()).getLANDLORDID()) > 0) {
                        ((BaseActivity) getActivity()).showHandyMen();
                    } else {
                        ((BaseActivity) getActivity()).showTooltip(5);
                    }
                }
            }
        });
        return myFragmentView;
    }

    @Override
    public void onResume() {
        // Guards against onResume running before onCreateView has set tvText.
        if (tvText != null) {
            if (Long.parseLong(new MyPreferences(getActivity()).getLANDLORDID()) > 0) {
                // An area of "north" makes the label "HANDYMEN IN NORTH".
                tvText.setText("HANDYMEN IN " + new MyPreferences(getActivity()).getAREA().toUpperCase());
            } else {
                tvText.setText("HANDYMEN");
            }
        }
        myFragmentView.setBackgroundColor(0xFF6EA7CF);
        super.onResume();
    }
}
