package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quasatia.R;

import utils.Data;
import utils.ResidenceListAdapter;

/**
 * Lists the user's residences from Data.houseDetails. Tapping a row selects that residence and
 * its delete button moves out of it (both done by ResidenceListAdapter).
 */
public class ResidenceListFrag extends Fragment {

	ListView listHouse;
	ResidenceListAdapter adapter;
	View myFragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		myFragmentView = inflater.inflate(R.layout.house_list_frag,
				container, false);

		listHouse = (ListView) myFragmentView.findViewById(R.id.listHouse);

		// The adapter reads its rows from Data.houseDetails by position and refreshes after the
		// server refills that same list, so the list itself is passed. The context is the
		// BaseActivity, which the adapter casts to.
		adapter = new ResidenceListAdapter(getActivity(), Data.houseDetails);
		listHouse.setAdapter(adapter);

		return myFragmentView;

	}
}
