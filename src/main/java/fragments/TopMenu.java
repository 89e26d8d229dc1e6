/*
 * Shows a top menu fragment with three links: change house, rate the society and rate the area.
 * Each click is handed to the hosting BaseActivity, so the fragment must sit inside a BaseActivity
 * or the casts throw ClassCastException. Before a rating screen opens, the rate handlers copy the
 * saved apartment name, area and house id from MyPreferences into shared static Data fields. On
 * resume, the two rate labels are rewritten with the saved names when the stored landlord id is
 * above zero.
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

import utils.Data;
import utils.MyPreferences;

public class TopMenu extends Fragment {
    /**
     * These views are bound in onCreateView, which the fragment lifecycle runs before onResume, so
     * onResume can set their text.
     */
    TextView tvChangeHouse, rateSociety, rateArea;
    MyPreferences my;

    public TopMenu() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.top_menu, container, false);
        tvChangeHouse = (TextView) myFragmentView.findViewById(R.id.tvChangeHouse);
        rateArea = (TextView) myFragmentView.findViewById(R.id.rateArea);
        rateSociety = (TextView) myFragmentView.findViewById(R.id.rateSociety);
        // Built once per view creation and then read by the click handlers.
        my = new MyPreferences(getActivity());
        // Closes this menu first, then shows the residence list.
        tvChangeHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).removeTopMenu();
                ((BaseActivity) getActivity()).showResidenceListFrag();
            }
        });

        rateSociety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here RatingApartmentName gets the apartment name, while the rateArea handler
                // puts the area name into it.
                Data.BuildingName = my.getAPARTMENTNAME();
                Data.AreaName = my.getAREA();
                Data.RatingApartmentName = my.getAPARTMENTNAME();
                // Data is filled before the rating screen is shown, and the menu is removed after.
                Data.OTG_ApartmentId = my.getHOUSEID();
                ((BaseActivity) getActivity()).showGiveApartmentRating();
                ((BaseActivity) getActivity()).removeTopMenu();
            }
        });

        rateArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data.BuildingName = my.getAPARTMENTNAME();
                Data.AreaName = my.getAREA();
                Data.RatingApartmentName=my.getAREA();
                Data.OTG_ApartmentId=new MyPreferences(getActivity()).getHOUSEID();
                ((BaseActivity) getActivity()).showGiveAreaRatingFrag();
                ((BaseActivity) getActivity()).removeTopMenu();
            }
        });
        return myFragmentView;
    }
    @Override
    public void onResume(){
        super.onResume();
        // The landlord id is saved as text and parsed here; only a value above zero changes the
        // labels, otherwise the layout's own text stays.
        long landlordId = Long.parseLong(new MyPreferences(getActivity()).getLANDLORDID());
        if (landlordId > 0) {
            rateSociety.setText("View/Rate " +new MyPreferences(getActivity()).getAPARTMENTNAME() + "");
            rateArea.setText("View/Rate " +new MyPreferences(getActivity()).getAREA() + "");
        }
    }
}
