/*
 * Displays an apartment name passed to the constructor in a single title TextView.
 */
package fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quasatia.R;

public class ChatAptNameFrag extends Fragment {
    TextView tvAptName;
    ArrayAdapter<String> adapter;
    String aptName = "";

    @SuppressLint("ValidFragment")
    public ChatAptNameFrag(String name) {
        aptName = name;
    }

    /**
     * When the framework rebuilds the fragment through this constructor, aptName keeps its empty
     * default and the title shows nothing.
     */
    public ChatAptNameFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View myFragmentView;
        myFragmentView = inflater.inflate(R.layout.chat_title_frag, container, false);

        tvAptName = (TextView) myFragmentView.findViewById(R.id.tvAptName);
        tvAptName.setText(aptName);

        return myFragmentView;
    }

}
