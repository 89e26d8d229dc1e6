/*
 * Shows the corner_add layout as a fragment whose whole view is clickable, and a tap asks the
 * hosting BaseActivity to remove the corner add.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

public class AddFrag extends Fragment{

	
	ArrayAdapter<String> adapter;
	TextView tvText;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View myFragmentView = inflater.inflate(R.layout.corner_add, container, false);

		// The cast requires the host activity to be a BaseActivity; any other host throws
		// ClassCastException on tap.
		myFragmentView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				((BaseActivity) getActivity()).removeCornerAdd();
				
			}
		});
		
		
		return myFragmentView;
	}
	

	
}
