package mn.quiz.quiz

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/** The application: the logged-in user and the one request queue of every screen. */
class APP : Application() {
    var id = ""
    var name = ""
    var email = ""
    var number = ""
    private val queue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate() {
        super.onCreate()
        current = this
    }

    fun addToRequestQueue(request: Request<*>) {
        queue.add(request)
    }

    companion object {
        private lateinit var current: APP
        fun getInstance(): APP = current
    }
}
