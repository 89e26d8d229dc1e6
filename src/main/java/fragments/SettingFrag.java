/*
 * Settings screen that mirrors two MyPreferences flags in checkboxes, opens the password-change
 * screen through BaseActivity, and logs out after a confirm dialog. Each checkbox's state is read
 * from preferences when the view is built and written back on each click.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;
import com.quasatia.SignIn;

import utils.MyPreferences;

public class SettingFrag extends Fragment {

    CheckBox notification, notifySound;
    TextView changePwd;
    MyPreferences my;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.setting_frag, container, false);
        notification = (CheckBox) myFragmentView.findViewById(R.id.notification);
        notifySound = (CheckBox) myFragmentView.findViewById(R.id.notifySound);
        changePwd = (TextView) myFragmentView.findViewById(R.id.changePwd);

        TextView tvLogout = (TextView) myFragmentView.findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Log Out")
                        .setMessage("Are you sure you want to Log Out from Quasatia?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Preferences are cleared before SignIn starts, and finishing the
                                // host activity keeps it off the back stack, so Back does not
                                // return to it.
                                new MyPreferences(getActivity()).ClearPreferences();

                                startActivity(new Intent(getActivity(), SignIn.class));
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton("No", null).show();
            }
        });




        // Kept as a field because both checkbox listeners below read and write through it.
        my = new MyPreferences(getActivity());
        Log.e("LOGGER", "sound --- : "+my.getNOTIFICATION_SOUND());
        Log.e("LOGGER", "nofication --- : "+my.getNOTIFICATION());
        // Each box is set from its stored flag before the listeners are attached.
        if (my.getNOTIFICATION()) {
            notification.setChecked(true);
        } else {
            notification.setChecked(false);
        }
        if (my.getNOTIFICATION_SOUND()) {
            notifySound.setChecked(true);
        } else {
            notifySound.setChecked(false);
        }

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showChangePwd();
            }
        });


        // Click listeners are used rather than checked-change listeners, so the setChecked calls
        // above never write back to preferences. isChecked already holds the new state when
        // onClick runs, while the log shows the value stored before the write.
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("LOGGER", "nofication --- : "+my.getNOTIFICATION());
                my.setNOTIFICATION(notification.isChecked());
            }
        });
        notifySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("LOGGER", "sound --- : "+my.getNOTIFICATION_SOUND());
                my.setNOTIFICATION_SOUND(notifySound.isChecked());
            }
        });
        return myFragmentView;
    }

    /**
     * Builds and shows a plain Dialog from the date_dialog layout, which holds the day, month and
     * year spinners; it is tied to getActivity(), so the fragment must be attached when this is
     * called.
     */
    public void CustomDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.date_dialog);

        Spinner daySpinner = (Spinner) dialog.findViewById(R.id.spDay);
        Spinner monthSpinner = (Spinner) dialog.findViewById(R.id.spMonth);
        Spinner yearSpinner = (Spinner) dialog.findViewById(R.id.spYear);

        dialog.show();
    }
}
