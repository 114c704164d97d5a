/*
 * Empty support-library Fragment with no view or behaviour of its own.
 */
package com.galrevel.app.more.ui;

import android.support.v4.app.Fragment;

public class FragmentMember extends Fragment{
}
