// Stand-in for the quiz server, which can't be had here: it speaks the app's protocol on 127.0.0.1,
// keeps registered users in memory and reads its quizzes from quizzes.json beside it.
package mn.quiz.server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import mn.quiz.quiz.util.Encryption
import org.json.JSONArray
import org.json.JSONObject

class QuizServer(private val key: String) {
    private val encryption = Encryption()
    private val quizzes = JSONArray(QuizServer::class.java.getResource("/quizzes.json")!!.readText())
    private val users = HashMap<String, JSONObject>()
    private lateinit var http: HttpServer

    /** Answers GET <path>?<name>=<Encrypt(key, json)>&os_type=android with Encrypt(key, reply). */
    fun start(port: Int): QuizServer {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange ->
            val request = exchange.requestURI.rawQuery.substringBefore("&").substringAfter("=")
            val body = encryption.Encrypt(key, reply(JSONObject(encryption.Decrypt(key, request)))).toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    @Synchronized
    fun reply(request: JSONObject): String {
        val email = request.optString("email_address")
        val user = users[email]
        return when (request.getString("service_action")) {
            "DO_REGISTER" -> if (user != null) answer(0, "Энэ хаягаар бүртгэл үүссэн байна.") else {
                users[email] = JSONObject(request.toString()).put("user_id", users.size + 1)
                answer(1, "Бүртгэл амжилттай.").put("email_address", email)
            }
            "DO_LOGIN" -> if (user == null || user.getString("password") != request.getString("password"))
                answer(0, "И-мэйл хаяг эсвэл нууц үг буруу байна.")
            else answer(1, "").put("user_id", user.getInt("user_id")).put("lastname", user.getString("last_name"))
                    .put("firstname", user.getString("first_name")).put("email", email).put("mobile", user.getString("mobile_number"))
            "RESET_PASS" -> if (user == null) answer(0, "Бүртгэлгүй хаяг байна.")
            else answer(1, "Нууц үг сэргээх заавар $email хаяг руу илгээгдлээ.")
            "QUIZ_LIST" -> JSONArray().apply {
                for (i in 0 until quizzes.length()) {
                    val quiz = quizzes.getJSONObject(i)
                    put(JSONObject().put("quiz_id", quiz.getString("quiz_id")).put("title", quiz.getString("title"))
                            .put("question_count", quiz.getJSONArray("questions").length())
                            .put("color", quiz.getString("color")).put("instruction", quiz.getString("instruction")))
                }
            }
            "QUESTION_LIST" -> quiz(request)?.getJSONArray("questions") ?: answer(0, "Тест олдсонгүй.")
            "SEND_REPORT" -> if (users.values.none { it.getString("user_id") == request.getString("user_id") }) answer(0, "Хэрэглэгч олдсонгүй.")
            else quiz(request)?.let { report(it, request.getInt("score"), request.getJSONArray("detail_result_list")) } ?: answer(0, "Тест олдсонгүй.")
            else -> answer(0, "Unknown service_action")
        }.toString()
    }

    private fun answer(successful: Int, message: String) = JSONObject().put("successful", successful).put("message", message)

    private fun quiz(request: JSONObject): JSONObject? =
            (0 until quizzes.length()).map { quizzes.getJSONObject(it) }.firstOrNull { it.getString("quiz_id") == request.getString("quiz_id") }

    /** The score band the score reaches, and each answer text's share of the answers sent. */
    private fun report(quiz: JSONObject, score: Int, answers: JSONArray): JSONObject {
        val bands = quiz.getJSONArray("bands")
        val band = (0 until bands.length()).map { bands.getJSONObject(it) }.last { it.getInt("min") <= score }
        val texts = LinkedHashMap<String, String>()
        val questions = quiz.getJSONArray("questions")
        for (q in 0 until questions.length()) {
            val list = questions.getJSONObject(q).getJSONArray("answer_list")
            for (a in 0 until list.length()) texts[list.getJSONObject(a).getString("answer_id")] = list.getJSONObject(a).getString("text")
        }
        val chosen = (0 until answers.length()).map { texts[answers.getJSONObject(it).getString("answer_id")] }
        val retArray = JSONArray()
        for (text in texts.values.distinct()) {
            retArray.put(JSONObject().put("intro", text).put("percent", chosen.count { it == text } * 100 / chosen.size))
        }
        return answer(1, "").put("test_result", band.getString("result")).put("explanation", band.opt("explanation"))
                .put("ret_array", retArray)
    }
}

/** Starts the stand-in with the key and the port of the app's string resources. */
fun main() {
    val strings = File("src/main/res/values/strings.xml").readText()
    fun string(name: String) = Regex("<string name=\"$name\">(.*?)</string>").find(strings)!!.groupValues[1]
    val port = URI(string("url")).port
    QuizServer(string("key")).start(port)
    println("Quiz server stand-in on http://127.0.0.1:$port")
}
