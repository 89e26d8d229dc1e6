package fragments;

import android.support.v4.app.Fragment;

/**
 * Holds no view. Replacing a frame with it leaves the frame empty, so the map below shows through.
 */
public class EmptyFrag extends Fragment {

}
