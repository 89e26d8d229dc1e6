/*
 * Lists apartment search results and acts on a pick: it centres the map, may open the
 * add-apartment flow, and then hands control back to SearchBarFrag. The list is backed directly by
 * Data.aptsearchnames, and SearchBarFrag refreshes it by sending an empty message to the static
 * handler once a search has been parsed.
 */
package fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.Data;
import utils.MyPreferences;

public class SearchResultFrag extends Fragment {

	TextView tvAdd;
	ListView lvSearchResult;
	ArrayAdapter<String> adapt;
	public static Handler handler;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.search_result_frag, container, false);
		tvAdd = (TextView) myFragmentView.findViewById(R.id.tvAdd);
		lvSearchResult = (ListView) myFragmentView.findViewById(R.id.lvSearchResult);
		//pass all result data from utils to this
		adapt = new ArrayAdapter<String>(getActivity(), R.layout.search_result_row, Data.aptsearchnames);
		lvSearchResult.setAdapter(adapt);
		
		// Static so the search task can reach it; each new view replaces it, and it stays null
		// until the first view is made.
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{
				adapt.notifyDataSetChanged();
			}

		};
		lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				((BaseActivity)getActivity()).mapinfo=true;

				((BaseActivity)getActivity()).removeSearchResult();
				((BaseActivity) getActivity()).centerMapOnLocation(Double.parseDouble(Data.aptSearchData.get(pos).lat), Double.parseDouble(Data.aptSearchData.get(pos).lng));
				((BaseActivity) getActivity()).addInfoWindows();

				Log.e("LOGGER","CLICKED@!!!@@@@@@@@@@@@@@@@@@@@@   "+new MyPreferences(getActivity()).getHOUSEID());

				// Example: a HOUSEID of "0" opens the add flow and "57" skips it, while null or ""
				// also opens it; the chosen entry is stored in Data.addAptDetails first.
				if (new MyPreferences(getActivity()).getHOUSEID() != null && !TextUtils.isEmpty(new MyPreferences(getActivity()).getHOUSEID())) {

					if (new MyPreferences(getActivity()).getHOUSEID().equals("0")) {
						Data.addAptDetails = Data.aptSearchData.get(pos);
						((BaseActivity) getActivity()).showMultiDirectaAddApt();
						Log.e("LOGGER", "CORRECT!!!!!!!!!!!!!!!!");
					}
				} else {
					Data.addAptDetails = Data.aptSearchData.get(pos);
					((BaseActivity) getActivity()).showMultiDirectaAddApt();
					Log.e("LOGGER", "CORRECT!!!!!!!!!!!!!!!!");
				}
				((BaseActivity) getActivity()).makeShowinfowindow(Data.aptSearchData.get(pos).aptName.substring(0, Data.aptSearchData.get(pos).aptName.indexOf(",")));
				// Resetting the flag lets the next qualifying keystroke in SearchBarFrag show the
				// results panel again; handlerKeyboard must already exist there, or the send
				// throws.
				SearchBarFrag.showingResults = false;
				SearchBarFrag.handlerKeyboard.sendMessage(new Message());
			}
		});

		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).showNewSocety();
			}
		});
		return myFragmentView;
	}
}
