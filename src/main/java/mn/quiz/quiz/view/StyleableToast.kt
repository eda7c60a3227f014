/*
 * Makes a long toast whose view is a padded TextView in the chosen text and background colours.
 * The Builder collects the text and both colours, with white on dark grey when a colour is not
 * set, and build makes the toast that show displays.
 */
package mn.quiz.quiz.view

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast

/** A toast showing its text in one colour on a background of another. */
class StyleableToast(private val toast: Toast) {
    fun show() = toast.show()

    class Builder(private val context: Context) {
        private var text = ""
        private var textColor = Color.WHITE
        private var backgroundColor = Color.DKGRAY

        fun text(text: String) = apply { this.text = text }
        fun textColor(color: Int) = apply { textColor = color }
        fun backgroundColor(color: Int) = apply { backgroundColor = color }

        fun build(): StyleableToast {
            val view = TextView(context)
            view.text = text
            view.setTextColor(textColor)
            view.setBackgroundColor(backgroundColor)
            // These are raw pixels, not dp, so the padding looks smaller on denser screens.
            view.setPadding(32, 16, 32, 16)
            // makeText sets the duration; its own view is replaced next, so the TextView below is
            // what appears.
            val toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
            toast.view = view
            return StyleableToast(toast)
        }
    }
}
