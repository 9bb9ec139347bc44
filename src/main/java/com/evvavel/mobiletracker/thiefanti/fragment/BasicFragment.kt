/*
 * Lists four alarm triggers and sends a tap either to PIN setup or to the alarm screen.
 * onCreateView inflates the layout into rootView, and onViewCreated then attaches BasicAdapter and
 * a vertical LinearLayoutManager to the list. The adapter binds each row from motionOptionArr by
 * position. Its one click listener turns the tapped row back into a position to pick the option.
 * The chosen MotionOption travels to AntiThiefActivity as a Serializable intent extra.
 */
package com.evvavel.mobiletracker.thiefanti.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.PROTECTED_MODE
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.activity.AntiThiefActivity
import com.evvavel.mobiletracker.thiefanti.activity.PasswordActivity
import java.io.Serializable

class BasicFragment : BaseFragment() {
    companion object {
        fun newInstance(): BasicFragment {
            return BasicFragment()
        }
    }

    /**
     * Row order here is display order; the adapter's count and click lookup both index this list
     * directly.
     */
    val motionOptionArr = arrayListOf<MotionOption>(
        MotionOption(PROTECTED_MODE.MOTION, "Motion", "Activate Alarm on movement", R.drawable.hluvwfxddm),
        MotionOption(
            PROTECTED_MODE.CHARGING,
            "Power",
            "Activate  alarm while charger is unplugged",
            R.drawable.hbezthldfrykny
        ),
        MotionOption(
            PROTECTED_MODE.PROXIMITY,
            "Pocket",
            "Activate alarm if device is removed from pocket",
            R.drawable.susnhemmpivv
        ),
        MotionOption(
            PROTECTED_MODE.HEADSET,
            "Headset",
            "Activate alarm when headphone is unplugged",
            R.drawable.timvfyrozawus
        )
    )


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stored in rootView so the base class field holds the same view the fragment returns.
        rootView = inflater?.inflate(R.layout.esrexxuzzrcftv, container, false)
        return rootView
    }

    /**
     * Inner class so it can read motionOptionArr and the fragment's view, context and activity.
     */
    inner class BasicAdapter : RecyclerView.Adapter<BasicVH>(), View.OnClickListener {
        override fun onBindViewHolder(holder: BasicVH?, position: Int) {
            var motionOption = motionOptionArr.get(position)
            // One listener instance serves every row, so the row is identified at click time from
            // the clicked view, not captured here.
            holder?.itemView?.setOnClickListener(this)
            holder?.itemView?.findViewById<ImageView>(R.id.fgpzyvpowsslka)?.setImageResource(motionOption.iconRes)
            holder?.itemView?.findViewById<TextView>(R.id.pmeyigwgdtegp)?.text = motionOption.description
            holder?.itemView?.findViewById<TextView>(R.id.bkdkjrltuf)?.text = motionOption.name
            // The divider is hidden on the last row only
            holder?.itemView?.findViewById<View>(R.id.udlrgeenhzaug)
                ?.setVisibility(if (position == itemCount - 1) View.GONE else View.VISIBLE)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BasicVH {
            return BasicVH(
                LayoutInflater.from(this@BasicFragment.context).inflate(R.layout.ilpebqzssaz, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return motionOptionArr.size
        }

        /**
         * Looks up the list by id and asks it for the adapter position of the clicked row view.
         */
        override fun onClick(view: View?) {
            var position =
                this@BasicFragment.view.findViewById<RecyclerView>(R.id.fpjgjbxfywtkp).getChildAdapterPosition(view)
            // With an empty stored PIN, the user is sent to PasswordActivity with the current
            // passcode type, and the alarm screen is not opened.
            if (ContextSessionData.instance.userPinCode == "") {
                var setpin = Intent(this@BasicFragment.activity, PasswordActivity::class.java)
                setpin.putExtra("PASSCODE_TYPE", ContextSessionData.instance.currentPassCodeType)
                startActivity(setpin)
            } else {
                var antiThiefCtivity = Intent(this@BasicFragment.activity, AntiThiefActivity::class.java)
                // Works because MotionOption implements Serializable; the receiver gets a copy
                // under the key "motionOption".
                antiThiefCtivity.putExtra("motionOption", motionOptionArr.get(position))
                activity.startActivity(antiThiefCtivity)
            }
        }
    }

    class BasicVH(itemView: View?) : RecyclerView.ViewHolder(itemView)

    /**
     * Data class, so two options with equal fields compare equal; Serializable is needed for the
     * intent extra.
     */
    data class MotionOption(
        val type: PROTECTED_MODE,
        val name: String,
        val description: String,
        val iconRes: Int
    ) : Serializable

    /**
     * Runs after onCreateView, so the inflated layout's list can be found here.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls look up the same RecyclerView by id; adapter and layout manager are set on it
        // before any row is shown.
        this.view.findViewById<RecyclerView>(R.id.fpjgjbxfywtkp).setAdapter(BasicAdapter())
        this.view.findViewById<RecyclerView>(R.id.fpjgjbxfywtkp)
            .setLayoutManager(LinearLayoutManager(context))

    }
}
