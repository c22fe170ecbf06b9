/*
 * Empty support-library Fragment that declares no members of its own.
 */
package com.lanvano.view.frgment;

import android.support.v4.app.Fragment;

public class HomeFragment extends Fragment {
}
