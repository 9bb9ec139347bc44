/*
 * Base fragment keeping a reference to its inflated root view.
 */
package com.evvavel.mobiletracker.thiefanti.fragment

import android.support.v4.app.Fragment
import android.view.View

open class BaseFragment : Fragment() {
    var rootView: View? = null
}
