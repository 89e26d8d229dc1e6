/*
 * Builds the deals tile, which shows a help icon, a visible coming-soon badge and a blank unread
 * count. Tapping the tooltip button or the tile itself shows tooltip 1.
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

public class FragOne extends Fragment {
    TextView tvText, tvUnreadCount;
    ImageView icon, ivcomingsoon;
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View myFragmentView;
        myFragmentView = inflater.inflate(R.layout.one, container, false);
        myFragmentView.setBackgroundColor(0xFF2A7CCF);
        tvText = (TextView) myFragmentView.findViewById(R.id.text);
        icon = (ImageView) myFragmentView.findViewById(R.id.icon);
        ivcomingsoon = (ImageView) myFragmentView.findViewById(R.id.ivcomingsoon);
        ivcomingsoon.setImageDrawable(getResources().getDrawable(R.drawable.comingsoon));
        // Left visible, so the coming-soon image is drawn over this tile.
        ivcomingsoon.setVisibility(View.VISIBLE);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.help));
        tvText.setText("DEALS & DISCOUNTS");
        tvUnreadCount = (TextView) myFragmentView.findViewById(R.id.tvUnreadCount);
        // The count is set to blank and never updated by this class.
        tvUnreadCount.setText("");

        ImageView ivtooltip = (ImageView) myFragmentView.findViewById(R.id.ivTooltip);
        ivtooltip.setImageDrawable(getResources().getDrawable(R.drawable.tooltip));
        ivtooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showTooltip(1);
            }
        });

        myFragmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check avoids a cast on a detached fragment.
                if (getActivity() != null) {
                    // Both branches call showTooltip(1), so the landlord id decides nothing here,
                    // although it must still parse as a long.
                    if (Long.parseLong(new MyPreferences(getActivity()).getLANDLORDID()) > 0) {
                        ((BaseActivity) getActivity()).showTooltip(1);
                    } else {
                        ((BaseActivity) getActivity()).showTooltip(1);
                    }
                }
            }
        });
        return myFragmentView;
    }
}
