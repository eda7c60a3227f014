/*
 * Hosts the main screen: it inflates the layout, prepares a loading dialog, shows the connected
 * user's name from the APP application object, and loads Fmain into the main container. The exit
 * icon goes back to Alogin. setFragment swaps screens in that container, and date gives the
 * current local time as text.
 */
package mn.quiz.quiz

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import mn.quiz.quiz.frag.Fmain
import mn.quiz.quiz.util.Encryption

class Amain:AppCompatActivity() {

    lateinit var mDialog: Dialog
    lateinit var app: APP

    lateinit var quiz: List<String>
    lateinit var encryption: Encryption

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_main)

        // The dialog is only configured here and never shown in this class; tapping outside cannot
        // dismiss it.
        mDialog = Dialog(this,android.R.style.Theme_Translucent_NoTitleBar)
        mDialog.setContentView(R.layout.d_loading)
        mDialog.setCanceledOnTouchOutside(false)

        // This cast throws ClassCastException unless the application class is APP.
        app = applicationContext as APP
        encryption = Encryption()

        findViewById<TextView>(R.id.txtName).text = "Холбогдсон: ${app.name}"
        findViewById<ImageView>(R.id.exit).setOnClickListener {
            startActivity(Intent(this,Alogin::class.java))
            finish()
        }
        setFragment(Fmain())
    }

    fun setFragment(f: Fragment) {
        val fm: FragmentManager = this.supportFragmentManager
        val transaction: FragmentTransaction = fm.beginTransaction()
        // replace removes whatever fragment currently occupies the main container, so only the
        // newest one stays visible; commit schedules the change rather than running it
        // immediately.
        transaction.replace(R.id.main, f)
        transaction.commit()
    }
    fun date():String{
        val pattern = "yyyy-MM-dd HH:mm:ss"
        // Formats with the device's default locale and time zone, giving a 19-character timestamp.
        val simpleDateFormat = SimpleDateFormat(pattern)
        return  simpleDateFormat.format(Date())
    }
}
