/*
 * Hosts a two-page ViewPager, with the BasicFragment page at index 0 and the SettingFragment page
 * otherwise, and two tab views above it. Tapping a tab moves the pager. The pager's page-selected
 * callback then recolours the tab labels and swaps the two indicator backgrounds, so the tabs
 * follow swipes as well as taps. onCreate calls Wallpaper.Init and Ultility.startService before
 * building the pager, and the back button first goes through RateDialog.
 */
package com.evvavel.mobiletracker.thiefanti.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.activity.base.TransitionAnimationActivity
import com.evvavel.mobiletracker.thiefanti.fragment.BasicFragment
import com.evvavel.mobiletracker.thiefanti.fragment.SettingFragment
import com.evvavel.mobiletracker.thiefanti.utils.Ultility
import com.startapp.build.RateDialog
import com.startapp.build.Wallpaper

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class MainActivity : TransitionAnimationActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Colour pair used by updateTabUI: the selected tab label gets the white, the other label the
     * muted blue.
     */
    val SELECTED_TEXT_COLOR = Color.parseColor("#ffffff")
    val UNSELECTED_TEXT_COLOR = Color.parseColor("#6e8bb4")
    val BACKGROUND_SELECTED_COLOR = Color.parseColor("#4e89f1")
    val BACKGROUND_UNSELECTED_COLOR = Color.parseColor("#212f63")

    /**
     * Wraps the incoming context with CalligraphyContextWrapper before the base class stores it,
     * so inflation and resources in this activity go through that wrapper.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sagvmxhspah)
        Wallpaper.Init(this)
        Ultility.startService(this)

        findViewById<RelativeLayout>(R.id.jzunlcupsbzaai).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.roottfoymb).setOnClickListener(this)
        findViewById<ViewPager>(R.id.pzxzcxdfgg).addOnPageChangeListener(this)
        findViewById<ViewPager>(R.id.pzxzcxdfgg).adapter = PagerAdapter(supportFragmentManager)

        // The page-selected listener is not called for the page shown at start, so the tabs are
        // set for page 0 here.
        updateTabUI(0)
    }

    /**
     * Any position other than 0 is treated as the second tab, matching the adapter's count of 2.
     */
    private fun updateTabUI(position: Int) {
        when (position) {
            0 -> {
                findViewById<TextView>(R.id.hkdxoqnjucuegq).setTextColor(SELECTED_TEXT_COLOR)
                findViewById<TextView>(R.id.emdhuxgymp).setTextColor(UNSELECTED_TEXT_COLOR)

                findViewById<ImageView>(R.id.jejrxuffud).setBackgroundResource(R.drawable.tlowefadbfbao)
                findViewById<ImageView>(R.id.grpboytycyw).setBackgroundResource(R.drawable.qaewwebysj)
            }
            else -> {
                findViewById<TextView>(R.id.hkdxoqnjucuegq).setTextColor(UNSELECTED_TEXT_COLOR)
                findViewById<TextView>(R.id.emdhuxgymp).setTextColor(SELECTED_TEXT_COLOR)


                findViewById<ImageView>(R.id.jejrxuffud).setBackgroundResource(R.drawable.qaewwebysj)
                findViewById<ImageView>(R.id.grpboytycyw).setBackgroundResource(R.drawable.tlowefadbfbao)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        updateTabUI(position)
    }

    /**
     * getItem builds a new fragment on every call. FragmentStatePagerAdapter may drop pages and
     * ask for them again, so no fragment instance is kept here between calls.
     */
    class PagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> BasicFragment.newInstance()
                else -> SettingFragment.newInstance()
            }
        }

        override fun getCount(): Int = 2
    }

    /**
     * setCurrentItem fires onPageSelected when the page actually changes, and that call updates
     * the tab look.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.jzunlcupsbzaai -> {
                findViewById<ViewPager>(R.id.pzxzcxdfgg).setCurrentItem(0)
            }
            R.id.roottfoymb -> {
                findViewById<ViewPager>(R.id.pzxzcxdfgg).setCurrentItem(1)
            }
        }

    }

    /**
     * The default back handling runs only when showRate returns false. When it returns true, the
     * press is consumed and the activity stays open.
     */
    override fun onBackPressed() {
        if (!RateDialog.build(this).showRate())
            super.onBackPressed()
    }
}
