/*
 * Lists the entries of Data.houseData in a ListView, one row per entry showing its block name. The
 * adapter wraps that same list, and getView reads Data.houseData directly by position, so the rows
 * follow the list's contents whenever the adapter redraws.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatia.R;

import java.util.ArrayList;

import utils.Data;
import utils.HouseData;

public class HouseListFrag extends Fragment{

	ListView listHouse;
	HouseListAdapter adapter;
	TextView tvapartment;
	View myFragmentView;


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		myFragmentView = inflater.inflate(R.layout.house_list_frag,
				container, false);

		listHouse = (ListView)myFragmentView.findViewById(R.id.listHouse);

		// The adapter holds Data.houseData itself, so later changes to that list appear only after
		// the adapter is notified or the view is rebuilt.
		adapter = new HouseListAdapter(getActivity(),Data.houseData);
		listHouse.setAdapter(adapter);

		return myFragmentView;

	}

	public class HouseListAdapter extends ArrayAdapter<HouseData> {
		private final Context context;
		TextView tvblock;

		public HouseListAdapter(Context context,ArrayList<HouseData> houses) {
			super(context, R.layout.houselist_row, houses);
			this.context = context;
			Log.e("LOGGER", "ADAPTER!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}

		/**
		 * Inflates a new row on each call without reusing convertView, and takes the block name
		 * from Data.houseData rather than from the adapter's own items.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.houselist_row, parent, false);

			tvblock = (TextView)rowView.findViewById(R.id.tvblock);
			tvblock.setText(Data.houseData.get(position).block_name);
			Log.e("LOGGER","------------------------ -------------------"+Data.houseData.get(position).block_name);

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			return rowView;
		}
	}
}
