/*
 * A base for the app's Robolectric tests. Before each test it starts a QuizServer with the app's
 * key on the port of the url resource, so the app's requests reach it, and it stops the server
 * after the test. The helpers start activities through their whole lifecycle, type into fields,
 * read the next started activity and pump the main looper until Volley's replies have been
 * delivered.
 */
package mn.quiz.quiz

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import mn.quiz.server.QuizServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in quiz server at the `url` resource and drives the app's screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: QuizServer
    val app get() = RuntimeEnvironment.getApplication() as APP

    @Before
    fun startServer() {
        // Only the port is taken from the url resource; the request host and path come from the
        // resource unchanged.
        server = QuizServer(app.getString(R.string.key)).start(Uri.parse(app.getString(R.string.url)).port)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Hands the server a DO_REGISTER object whose names and number are fixed, so only the e-mail
     * and password differ between tests.
     */
    fun registerOnServer(email: String, password: String) = server.reply(JSONObject().put("service_action", "DO_REGISTER")
            .put("email_address", email).put("password", password).put("first_name", "Bat").put("last_name", "Dorj").put("mobile_number", "99112233"))

    /**
     * setup runs create, start and resume and makes the activity visible, so its views exist on
     * return.
     */
    fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** Runs the main looper, where Volley delivers the replies, until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        // Ten seconds of wall time; past that, check throws IllegalStateException with "timed
        // out".
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // The real sleep gives Volley's network threads time to run, and idling 20 ms of
            // looper time runs the deliveries they post and any delayed tasks.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** The activity that the app started next, taken off the record. */
    fun opened(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * opened consumes each record, so the name is kept from the check that succeeded; calling
     * opened again could return null or a later start.
     */
    fun waitForStart(activity: Activity): String {
        var name: String? = null
        waitFor { opened(activity).also { name = it } != null }
        return name!!
    }

    /**
     * This throws unless the row is bound, which is why tests first wait on
     * findViewHolderForAdapterPosition.
     */
    fun row(list: RecyclerView, i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
