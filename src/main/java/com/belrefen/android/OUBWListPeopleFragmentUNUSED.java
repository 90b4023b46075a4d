/*
 * Declares an empty support Fragment subclass with no members of its own.
 */
package com.belrefen.android;

import android.support.v4.app.Fragment;

public class OUBWListPeopleFragmentUNUSED extends Fragment {
}
