/*
 * A base fragment that builds, in onCreate, the helpers its subclasses use from onCreateView
 * onward: encrypted preferences, the APP instance, an Encryption and a full-screen loading dialog.
 * It also offers a timestamp in the form that requests carry, a white-on-blue error toast and a
 * confirmation dialog that can close the host activity.
 */
package mn.quiz.quiz.frag

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import mn.quiz.quiz.APP
import mn.quiz.quiz.R
import mn.quiz.quiz.util.Encryption
import mn.quiz.quiz.util.SPSecure
import mn.quiz.quiz.view.StyleableToast

/** The base of the quiz list and result screens: what the activities hold, ready before onCreateView. */
open class Fmodel : Fragment() {
    lateinit var pref: SPSecure
    lateinit var app: APP
    lateinit var encryption: Encryption
    lateinit var mDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pref = SPSecure(activity)
        // This cast throws ClassCastException unless the manifest names APP as the application
        // class.
        app = activity.applicationContext as APP
        encryption = Encryption()
        // The translucent, title-less theme lets the d_loading layout cover the screen while a
        // request runs; touches outside it do not cancel it.
        mDialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        mDialog.setContentView(R.layout.d_loading)
        mDialog.setCanceledOnTouchOutside(false)
    }

    /**
     * The pattern always yields 19 characters, in the default time zone, with hour 0 to 23 because
     * of HH.
     */
    fun date(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun errorToast(text: String) {
        StyleableToast.Builder(activity).text(text).textColor(Color.WHITE)
                .backgroundColor(Color.parseColor("#1F3A93")).build().show()
    }

    /** Asks with [text]: OK closes the activity, Cancel only the dialog. */
    fun dialogMSG(text: String) {
        // The same translucent full-screen style as the loading dialog, filled from d_warning.
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.d_warning)
        dialog.findViewById<TextView>(R.id.txt).text = text
        dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<Button>(R.id.btnOK).setOnClickListener {
            // The dialog is dismissed before finish so that its window closes together with the
            // activity.
            dialog.dismiss()
            activity.finish()
        }
        dialog.show()
    }
}
