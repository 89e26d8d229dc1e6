/*
 * Shows a titleless dialog-style screen whose message is the notification text saved in
 * MyPreferences. Tapping the click line opens BaseActivity and finishes this screen.
 */
package fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;

import utils.MyPreferences;

public class WishFrag extends Activity {

	TextView message, clickmsg;
	String msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android needs window features requested before any content is set, so this runs before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_frag);
		clickmsg = (TextView) findViewById(R.id.clickmsg);
		message = (TextView) findViewById(R.id.message);

		msg = message.getText().toString();
		message.setText(new MyPreferences(WishFrag.this).getNOTI_TEXT());

		clickmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// finish() removes this screen from the back stack, so Back from BaseActivity does
				// not return here.
				startActivity(new Intent(WishFrag.this, BaseActivity.class));
				finish();
			}
		});
	}
}
