package com.melriro.core;

import android.support.v4.app.Fragment;

/**
 * Offline screen; the offline state is shown through AlertPageFragment today, so only the host
 * callback is defined.
 */
public class ConnectivityFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onConnectivityFragmentInteraction();
    }
}
