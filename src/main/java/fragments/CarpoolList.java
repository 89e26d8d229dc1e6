/*
 * Lists the carpool matches held in Data.carpools, one row per entry, showing the name with block
 * and door, the time since its stamp, and the destination. Tapping a row stores its index in
 * Data.carpoolPosition and asks the host activity to show the one-to-one chat, titled with that
 * entry's name.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utils.CarpoolData;
import utils.Data;

public class CarpoolList extends Fragment {
    View myFragmentView;
    ListView list;
    CarpoolListAdapter adapter;

    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.carpool_list, container, false);
        list = (ListView) myFragmentView.findViewById(R.id.lvList);
        // Binds the adapter to the shared Data.carpools list, and rows index that same list by
        // position.
        adapter = new CarpoolListAdapter(getActivity(), Data.carpools);
        list.setAdapter(adapter);
        list.setDividerHeight(4);
        return myFragmentView;
    }

    public class CarpoolListAdapter extends ArrayAdapter<CarpoolData> {
        private final Context context;
        TextView tvName, tvDetails, tvTime;

        public CarpoolListAdapter(Context context, ArrayList<CarpoolData> carpools) {
            super(context, R.layout.carpool_list_row, carpools);
            this.context = context;
            Log.e("LOGGER","ADAPTER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.carpool_list_row, parent,
                    false);
            tvName = (TextView) rowView.findViewById(R.id.tvNameFlat);
            tvDetails = (TextView) rowView.findViewById(R.id.details);
            tvTime = (TextView) rowView.findViewById(R.id.time);

            // An entry with name "N1", block "B" and door "12" is shown as "N1(B 12)".
            tvName.setText(Data.carpools.get(position).name + "("
                    + Data.carpools.get(position).block_name + " "
                    + Data.carpools.get(position).door_no + ")");

            tvTime.setText(timePassed(Data.carpools.get(position).stamp));

            tvDetails.setText("Travels to "
                    + Data.carpools.get(position).place_name + " in "
                    + Data.carpools.get(position).area + ","
                    + Data.carpools.get(position).city);

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stores the tapped index in shared Data.carpoolPosition before the chat
                    // window is shown.
                    Data.carpoolPosition=position;
                    Log.e("LOGGER", "yyyyyyyy" + Data.carpoolPosition
                            + "*************************************" + position);

                    ((BaseActivity) getActivity()).showOTO_ChatWindow();
                    ((BaseActivity) getActivity()).showChatTitle("Chat With "
                            + Data.carpools.get(position).name);
                }
            });

            return rowView;
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" stamp in the default time zone and formats it relative to now
     * at second granularity, so a stamp 90 seconds old gives "1 minute ago". A stamp that cannot
     * be parsed is returned unchanged.
     */
    String timePassed(String timeStamp) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = df.parse(timeStamp);
            long epoch = date.getTime();
            return DateUtils.getRelativeTimeSpanString(epoch, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }
}
