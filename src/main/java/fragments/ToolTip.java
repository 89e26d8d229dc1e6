/*
 * Shows an information screen for one of six menu features, chosen by a number. The number is
 * passed to the constructor and also saved in the fragment arguments, and onCreateView reads it
 * back from there. Based on the number, the code fills one layout with an image and a text and
 * asks BaseActivity to set the title.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatia.BaseActivity;
import com.quasatia.R;
import com.quasatia.TouchImageView;

import utils.MyPreferences;

public class ToolTip extends Fragment {

    TextView tvText, tvUnreadCount;
    ImageView icon;
    TouchImageView img;
    ArrayAdapter<String> adapter;

    /**
     * The framework uses this constructor when it re-creates the fragment, and it restores the
     * arguments saved by the other constructor.
     */
    public ToolTip() {}

    /**
     * x from 1 to 6 selects a case. Any other value keeps the layout defaults and sets no title.
     * It is kept in the arguments too, so a fragment rebuilt by the framework shows the same case.
     */
    public ToolTip(int x) {
        i = x;
        Bundle args = new Bundle();
        args.putInt("i", x);
        setArguments(args);
    }

    /**
     * Java runs field initializers before the constructor body, so this 0 is set first and then
     * replaced by x; declaring the field after the constructor does not undo that value.
     */
    int i = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View myFragmentView = inflater.inflate(R.layout.tooltip, container, false);
        tvText = (TextView) myFragmentView.findViewById(R.id.info);
        img = (TouchImageView) myFragmentView.findViewById(R.id.customImageVIew1);

        i = getArguments().getInt("i");
        // Cases 1 and 6 share the "coming soon" image, and any number outside 1 to 6 leaves the
        // layout as inflated.
        switch (i) {
            case 1:
                ((BaseActivity) getActivity()).showChatTitle("Deals & Discounts");
                img.setImageResource(R.drawable.comingsoon);
                tvText.setText("Get to know what's happening in your Area. Get Deals and Discount " +
                        "delivered right here!\nInteract with vendors in real time chat just in you Area");
                break;
            case 2:


                // A landlord id of "0" shows the add-residence prompt instead of the notice board.
                // Both branches use the same image and differ only in title and text.
                if (new MyPreferences(getActivity()).getLANDLORDID().equals("0")) {
                    ((BaseActivity) getActivity()).showChatTitle("Add Residence");
                    img.setImageResource(R.drawable.notice_tool);
                    tvText.setText("Add your residence and enter the world of limitless & meaningful" +
                            " communication along with easy access to information when you need it.");
                } else {
                    img.setImageResource(R.drawable.notice_tool);
                    ((BaseActivity) getActivity()).showChatTitle("Notice Board");
                    tvText.setText("Stay informed about important matters regarding your society, or notify your society about matters you deem necessary.");
                }

                break;
            case 3:


                ((BaseActivity) getActivity()).showChatTitle("Chat with Society");
                img.setImageResource(R.drawable.chatwithapartmentjpg);

                tvText.setText("Get to know your neighbors. Connect with the ones you share common interests with.");


                break;
            case 4:
                ((BaseActivity) getActivity()).showChatTitle("Chat With Zip");
                img.setImageResource(R.drawable.chatwithbeighborhoodjpg);
                tvText.setText("Stay informed about the happenings in your zip, and get to share your views.");
                break;
             case 5:
                 ((BaseActivity) getActivity()).showChatTitle("Handymen");
                 img.setImageResource(R.drawable.handymanjpg);
                 tvText.setText("Here is a list of handymen and their contact information for your zip code.Also, get to " +
                         "add on to this list if you come across a good handyman who is not already listed, and help the " +
                         "fellow residents living in your zip.");
                 break;


            case 6:
                ((BaseActivity) getActivity()).showChatTitle("Rent/Sell");
                img.setImageResource(R.drawable.comingsoon);
                tvText.setText("Coming Soon! Save time in travelling to different parts of the city" +
                        " just to confirm what is on sale/rent. Take advantage of the location based " +
                        "buying and selling within an area and the convenience to drop in and take a look at a product." +
                        " Save your time and save money on transportation.");
                break;
        }


        return myFragmentView;

    }


}
