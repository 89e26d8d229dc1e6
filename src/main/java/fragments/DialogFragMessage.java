/*
 * Shows a message made of the layout's own text followed by the stored apartment name. A tap
 * anywhere on the view closes it and opens the dashboard.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.MyPreferences;

public class DialogFragMessage extends Fragment {

    TextView message;
    String msg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View myFragmentView;
        myFragmentView = inflater.inflate(R.layout.dialog_frag, container, false);
        message = (TextView) myFragmentView.findViewById(R.id.message);
        // Reads the text defined in the layout so it can serve as the prefix for the name.
        msg = message.getText().toString();
        message.setText(msg + new MyPreferences(getActivity()).getAPARTMENTNAME());
        // The dialog fragment is removed before the dashboard is shown, so the dashboard does not
        // open under it.
        myFragmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).removeDialogFrag();
                ((BaseActivity) getActivity()).showDashBoadr();
            }
        });

        return myFragmentView;
    }
}
