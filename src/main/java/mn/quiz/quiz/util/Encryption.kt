package mn.quiz.quiz.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The cipher of every request and reply: AES-128/CBC keyed with the first 16 bytes of the key
 * string's SHA-256, a random IV in front of the cipher text, all in URL-safe Base64 without line
 * breaks, since a request travels in the query string.
 */
class Encryption {
    fun Encrypt(key: String, text: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + body, FLAGS)
    }

    fun Decrypt(key: String, text: String): String {
        val all = Base64.decode(text, FLAGS)
        return String(cipher(Cipher.DECRYPT_MODE, key, all.copyOf(16)).doFinal(all, 16, all.size - 16), Charsets.UTF_8)
    }

    private fun cipher(mode: Int, key: String, iv: ByteArray): Cipher {
        val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), 0, 16, "AES")
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, secret, IvParameterSpec(iv)) }
    }

    companion object {
        private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP
    }
}
