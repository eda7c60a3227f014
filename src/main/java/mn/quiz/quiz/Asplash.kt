/*
 * Splash screen that resizes its image to a square half the screen width wide, then opens Alogin
 * after 1500 ms and finishes itself so that back does not return to it.
 */
package mn.quiz.quiz

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

class Asplash : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_splash)

        display(findViewById<ImageView>(R.id.img))
        Handler().postDelayed({
            startActivity(Intent(this, Alogin::class.java))
            finish()
                              },1500)
    }

    fun display(view:View){
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        // This cast requires the image's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        val params = view.layoutParams as LinearLayout.LayoutParams
        // Both sides are taken from the width, so a screen 1080 px wide gives a 540 by 540 image.
        params.height = width/2
        params.width = width/2
        view.layoutParams = params
    }
}
