/*
 * Trading-server stand-in (not the real server): the settings endpoints of the app's ApiInterface
 * on the users of the stand-in's store: change of password, two-factor authentication (a secret
 * drawn per user, shown as text and as a QR code of its otpauth URI, turned on by a time-based
 * one-time code (RFC 6238) computed from that secret), deletion of a demo user, and the profile.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

object SettingsRoutes : Routes {
    private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
    /** The secret drawn for each user by the last "enable" request, waiting for its first code. */
    private val pending = mutableMapOf<String, String>()
    private val random = SecureRandom()
    private lateinit var state: State

    override fun reset(state: State) {
        this.state = state
        pending.clear()
    }

    override fun handle(call: Call): JsonElement? {
        val user = call.user
        return when (call.key) {
            "POST /v1/user/password" -> {
                val old = call.field("oldPassword"); val new = call.field("newPassword")
                if (old != user.password) throw Fail(401, "The current password is wrong")
                if (new.length < 6) throw Fail(400, "The new password must have at least 6 characters")
                if (new == old) throw Fail(400, "The new password must differ from the current one")
                user.password = new
                message("")
            }
            "POST /v1/user/2fa" -> if (call.form?.get("enable")?.asBoolean == true) {
                if (user.twoFactor) throw Fail(409, "Two-factor authentication is already on")
                val secret = (1..32).map { BASE32[random.nextInt(32)] }.joinToString("")
                pending[user.userName] = secret
                data(obj("secretCode" to secret, "qrCodeImage" to "data:image/png;base64," + qrPng("otpauth://totp/ArkTrader:${user.userName}?secret=$secret&issuer=ArkTrader")))
            } else {
                if (!user.twoFactor) throw Fail(409, "Two-factor authentication is already off")
                user.twoFactor = false
                message("")
            }
            "POST /v1/user/2fa/verify" -> {
                val secret = pending[user.userName] ?: throw Fail(400, "Start the two-factor setup first")
                val code = call.field("code").trim()
                val step = System.currentTimeMillis() / 30_000
                if ((-1..1).none { totp(secret, step + it) == code }) throw Fail(401, "Invalid code")
                pending.remove(user.userName)
                user.twoFactor = true
                message("")
            }
            "POST /v1/user/delete" -> {
                if (call.field("password") != user.password) throw Fail(401, "The password is wrong")
                if (!user.mainAccount.demo) throw Fail(403, "Only demo users can be deleted")
                state.users.remove(user)
                state.sessions.values.removeIf { it.user === user }
                message("")
            }
            "GET /v1/user/profile" -> data(obj("userName" to user.userName, "accountId" to user.mainAccount.id).apply {
                add("accounts", JsonArray().apply { user.accounts.forEach { add(it.prefix + it.id) } })
            })
            else -> null
        }
    }

    /** The 6-digit time-based one-time code of a Base32 secret for a 30-second time step (RFC 6238, SHA-1). */
    fun totp(secret: String, step: Long): String {
        var bits = 0; var value = 0
        val key = ByteArrayOutputStream()
        for (c in secret.uppercase()) {
            value = (value shl 5) or BASE32.indexOf(c); bits += 5
            if (bits >= 8) { key.write(value shr (bits - 8) and 0xff); bits -= 8 }
        }
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
        val h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array())
        val o = h[h.size - 1].toInt() and 0xf
        val n = ByteBuffer.wrap(h, o, 4).int and 0x7fffffff
        return "%06d".format(n % 1_000_000)
    }

    private fun qrPng(text: String): String {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xffffff)
        return Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
    }
}
