/*
 * Shows the search hint panel, whose only action, the addIndependantHouse label, asks the hosting
 * BaseActivity to open the independent-house add screen.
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

public class SearchHintFrag extends Fragment{
    
    TextView addIndependantHouse;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.search_hint_frag, container, false);
        addIndependantHouse = (TextView) myFragmentView.findViewById(R.id.addIndependantHouse);
        // The cast assumes the host is a BaseActivity; any other host would throw
        // ClassCastException on click.
        addIndependantHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).showIndependentHouseAdd();
            }
        });
        return myFragmentView;
    }
}
