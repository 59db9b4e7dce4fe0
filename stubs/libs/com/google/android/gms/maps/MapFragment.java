// Stand-in for the Maps API's MapFragment (framework fragment); the app only names it as a field type.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {
}
