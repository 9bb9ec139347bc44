/*
 * Drives MainActivity through its two tabs. On launch it must start MainService. Tapping a tab
 * must move the pager, swap the label colours and change the setting tab's background. Back must
 * finish the activity.
 */
package com.evvavel.mobiletracker.thiefanti.activity

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.idle
import com.evvavel.mobiletracker.thiefanti.service.MainService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsServiceAndTabsSwitchAndRestyleThePagerAndBackLeaves() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedService returns the earliest recorded service start, which shows that setup()
        // started MainService.
        assertEquals(MainService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        val pager = activity.findViewById<ViewPager>(R.id.pzxzcxdfgg)
        val basicLabel = activity.findViewById<TextView>(R.id.hkdxoqnjucuegq)
        val settingLabel = activity.findViewById<TextView>(R.id.emdhuxgymp)
        val settingTab = activity.findViewById<View>(R.id.grpboytycyw)
        assertEquals(activity.SELECTED_TEXT_COLOR, basicLabel.currentTextColor)

        activity.findViewById<View>(R.id.roottfoymb).performClick()
        // Lets the page scroll and any delayed restyling finish before the checks below.
        idle(500)
        assertEquals(1, pager.currentItem)
        assertEquals(activity.SELECTED_TEXT_COLOR, settingLabel.currentTextColor)
        assertEquals(activity.UNSELECTED_TEXT_COLOR, basicLabel.currentTextColor)
        // createdFromResId names the drawable resource the tab background was loaded from, so the
        // two states can be told apart.
        assertEquals(R.drawable.tlowefadbfbao, shadowOf(settingTab.background).createdFromResId)

        activity.findViewById<View>(R.id.jzunlcupsbzaai).performClick()
        idle(500)
        assertEquals(0, pager.currentItem)
        assertEquals(R.drawable.qaewwebysj, shadowOf(settingTab.background).createdFromResId)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
