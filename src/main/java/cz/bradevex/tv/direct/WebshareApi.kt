/*
 * Wraps the Webshare HTTP API for logging in, reading account data and searching videos. Every
 * call goes through post, which form-encodes the pairs, POSTs them to base plus the endpoint name
 * and a slash, and returns the body as text. Replies are read with regexes, and ok checks whether
 * the status field equals OK. login must run first, because user and search pass its token as wst.
 */
package cz.bradevex.tv.direct

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import org.apache.commons.codec.digest.Md5Crypt
import unnamed.ReleaseFile

class WebshareApi(private val base: String = System.getProperty("webshare.api", "https://webshare.cz/api/")) {
  class Failure(val code: String, message: String): IOException(message)
  data class File(@JvmField val ident: String, @JvmField val name: String, @JvmField val size: String, @JvmField val positiveVotes: String, @JvmField val negativeVotes: String, val img: String): ReleaseFile {
    override fun getIdent() = ident; override fun getName() = name; override fun getSize() = size; override fun getPositiveVotes() = positiveVotes; override fun getNegativeVotes() = negativeVotes
  }
  data class User(val username: String, val vip: Boolean, val vipUntil: String?)

  fun login(username: String, password: String): String {
    val saltXml = post("salt", "username_or_email" to username)
    if (!ok(saltXml)) throw Failure("login_failed", "Webshare login failed")
    // The password is sent as SHA-1 of its MD5-crypt with the server-provided salt
    val saltedHash = hex("SHA-1", Md5Crypt.md5Crypt(password.toByteArray(), "\$1\$" + field(saltXml, "salt")))
    /**
     * The digest is sent alongside saltedHash and hashes the username, the literal Webshare and
     * saltedHash joined by colons.
     */
    val digest = hex("MD5", "$username:Webshare:$saltedHash")
    val xml = post("login", "username_or_email" to username, "password" to saltedHash, "digest" to digest, "keep_logged_in" to "1")
    val token = field(xml, "token")
    /**
     * An OK status with an empty token still fails, so callers never get an empty token.
     */
    if (!ok(xml) || token.isEmpty()) throw Failure("login_failed", "Wrong Webshare login")
    return token
  }

  fun user(token: String): User {
    val xml = post("user_data", "wst" to token)
    if (!ok(xml)) throw Failure("invalid_token", "Webshare token is invalid")
    // vip is true only for exactly "1", and an empty vip_until becomes null.
    return User(field(xml, "username"), field(xml, "vip") == "1", field(xml, "vip_until").ifEmpty { null })
  }

  fun search(query: String, token: String, limit: Int): List<File> {
    val xml = post("search", "what" to query, "wst" to token, "category" to "video", "limit" to "$limit", "offset" to "0")
    if (!ok(xml)) throw Failure("search_failed", "Webshare search failed")
    // Entries without an ident or name are dropped, so the list can be shorter than limit.
    return FILE.findAll(xml).map { it.groupValues[1] }.map(::parseFile).filterNotNull().toList()
  }

  private fun post(name: String, vararg body: Pair<String, String>): String {
    val encoded = body.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
    var thrown: IOException? = null
    // There are at most two attempts. A 5xx on the first attempt retries at once, while any other
    // non-2xx, or a 5xx on the second, throws. For example, 503 then 200 returns the second body,
    // and 404 throws immediately.
    repeat(2) { attempt ->
      val conn = URL("$base$name/").openConnection() as HttpURLConnection
      try {
        conn.apply { connectTimeout = 15_000; readTimeout = 15_000; requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); setRequestProperty("User-Agent", "Mozilla/5.0"); setRequestProperty("Referer", "https://webshare.cz") }
        conn.outputStream.use { it.write(encoded.toByteArray()) }
        val code = conn.responseCode
        if (code !in 200..299) {
          if (code < 500 || attempt != 0) throw Failure("http_error", "Webshare request failed ($code)")
        } else return conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
      } catch (err: Failure) {
        throw err
      } catch (err: IOException) {
        thrown = err
        // After a network error on the first attempt, it waits 250 ms and retries. If the second
        // attempt also fails this way, control reaches the network Failure below.
        if (attempt == 0) Thread.sleep(250L)
      } finally {
        conn.disconnect()
      }
    }
    throw Failure("network", "Webshare network failed: ${thrown?.javaClass?.simpleName}")
  }

  private fun parseFile(body: String): File? {
    val ident = field(body, "ident"); val name = field(body, "name")
    if (ident.isEmpty() || name.isEmpty()) return null
    // A non-numeric or missing size becomes "0", and missing votes become "0".
    return File(ident, name, (field(body, "size").toLongOrNull() ?: 0L).toString(), field(body, "positive_votes").ifEmpty { "0" }, field(body, "negative_votes").ifEmpty { "0" }, field(body, "img"))
  }

  companion object {
    private val FILE = Regex("<file>([\\s\\S]*?)</file>")
    /**
     * &amp; is replaced last, so "&amp;lt;" yields "&lt;" and not "<". A missing element gives "".
     */
    fun field(xml: String, name: String): String = Regex("<$name>([\\s\\S]*?)</$name>").find(xml)?.groupValues?.get(1)?.replace("&lt;", "<")?.replace("&gt;", ">")?.replace("&quot;", "\"")?.replace("&apos;", "'")?.replace("&amp;", "&") ?: ""
    private fun ok(xml: String): Boolean = field(xml, "status") == "OK"
    /**
     * The value is hashed as UTF-8 bytes, and each byte becomes two lowercase hex digits.
     */
    private fun hex(algorithm: String, value: String): String = MessageDigest.getInstance(algorithm).digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
  }
}
