/*
 * Keeps values in the private "secure" SharedPreferences file as Encryption cipher text under the
 * key resource and decrypts them on read. Ints are stored as their decimal text through the same
 * string path. Writes go through Editor, which encrypts each put and persists nothing until
 * commit.
 */
package mn.quiz.quiz.util

import android.content.Context
import android.content.SharedPreferences
import mn.quiz.quiz.R

/** The app's stored values on SharedPreferences, each kept encrypted with [Encryption]. */
class SPSecure(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("secure", Context.MODE_PRIVATE)
    private val key = context.getString(R.string.key)
    private val encryption = Encryption()

    /**
     * A missing name returns default without decrypting; a stored value that fails to decrypt
     * throws.
     */
    fun getString(name: String, default: String): String =
            prefs.getString(name, null)?.let { encryption.Decrypt(key, it) } ?: default

    /**
     * A missing name gives default via its text; for example getInt("page", 0) turns "0" back into
     * 0.
     */
    fun getInt(name: String, default: Int): Int = getString(name, default.toString()).toInt()

    fun edit(): Editor = Editor(prefs.edit())

    inner class Editor(private val editor: SharedPreferences.Editor) {
        fun putString(name: String, value: String): Editor {
            // Each put draws a fresh random IV, so storing the same value twice gives different
            // stored text.
            editor.putString(name, encryption.Encrypt(key, value))
            return this
        }

        fun putInt(name: String, value: Int): Editor = putString(name, value.toString())

        fun commit(): Boolean = editor.commit()
    }
}
