/*
 * Feeds a list view with topic subjects taken from the shared Data.TopicData list. getCount
 * reports one row when that list is empty, so getView can show a single "No Data" row; otherwise
 * there is one row per topic. getView inflates topiclist rows on demand, reuses recycled ones and
 * fills text1 with the subject. getItem and getItemId both just return the position.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

    private Activity activity;
    ArrayList<TopicData> data;

    /**
     * Static, so one inflater is shared by all adapter instances and replaced by each new
     * constructor call.
     */
    private static LayoutInflater inflater = null;
    public Resources res;

    TopicData topicdata;
    /**
     * These point at the views of the row that getView handled most recently, not at any fixed
     * row.
     */
    public TextView text1, delete;

    int i = 0;

    public CustomAdapter(Activity a, ArrayList<TopicData> d, Resources resLocal) {
        activity = a;
        data = d;
        res = resLocal;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Example: with zero topics this returns 1, which gives the single placeholder row; with 5
        // topics it returns 5.
        if (Data.TopicData.size() <= 0) return 1;
        else
            return Data.TopicData.size();
    }

    @Override
    public Object getItem(int iposition) {
        return iposition;
    }

    @Override
    public long getItemId(int iposition) {
        return iposition;
    }

    @Override
    public View getView(final int iposition, View convertView, ViewGroup vgroup) {

        View vi = convertView;
        // Only newly inflated rows get the delete label hidden; a recycled row keeps the state it
        // got when first built.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.topiclist, null);

            ViewHolder holder = new ViewHolder();
            text1 = (TextView) vi.findViewById(R.id.text1);
            delete = (TextView) vi.findViewById(R.id.delete);
            delete.setVisibility(View.GONE);
            BaseActivity baseActivity = (BaseActivity) activity;
            vi.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) vi.getTag();
            // the recycled row has its own text view
            text1 = (TextView) vi.findViewById(R.id.text1);
        }

        // Checked again here so the placeholder row at position 0 never indexes into an empty
        // list.
        if (Data.TopicData.size() <= 0) {
            text1.setText("No Data");

        } else {
            Log.e("LOGGER", "Subject Data  --- --- " + Data.TopicData.get(iposition).subject);
            text1.setText(Data.TopicData.get(iposition).subject);

        }
        return vi;
    }

    public static class ViewHolder {

    }
}
