package ydzw.vpn.client.core

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * 安全 / 密码工具：密码哈希（PBKDF2-HMAC-SHA256 @ 20万轮，存储不可逆哈希，
 * 可恒时比对）+ 设备标识（SHA-256）。
 */
object Security {
    private const val PW_ITERATIONS = 200_000
    private const val PW_KEY_BITS = 256
    private const val SALT_BYTES = 16

    /** 确保已注册 Bouncy Castle(BC) 提供方，PBKDF2 经由它获取。 */
    init {
        if (java.security.Security.getProvider("BC") == null)
            java.security.Security.addProvider(org.bouncycastle.jce.provider.BouncyCastleProvider())
    }

    /** 恒时比较（校验哈希，无变长分支）。 */
    private fun constantTimeEquals(a: ByteArray, b: ByteArray): Boolean {
        if (a.size != b.size) return false
        var diff = 0
        for (i in a.indices) diff = diff or (a[i].toInt() xor b[i].toInt())
        return diff == 0
    }

    /** 校验密码是否匹配 pbkdf2 格式哈希。 */
    fun verifyPassword(password: String, stored: String): Boolean {
        return try {
            val parts = stored.split("$")
            if (parts.size != 4 || parts[0] != "pbkdf2") return false
            val iters = parts[1].toInt()
            val salt = Base64.decode(parts[2], Base64.NO_WRAP)
            val h = Base64.decode(parts[3], Base64.NO_WRAP)
            val calc = pbkdf2(password.toCharArray(), salt, iters, h.size * 8)
            constantTimeEquals(calc, h)
        } catch (e: Exception) {
            false
        }
    }

    /** 生成密码哈希，格式 pbkdf2$<iters>$<b64salt>$<b64h>。 */
    fun hashPassword(password: String): String {
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        val h = pbkdf2(password.toCharArray(), salt, PW_ITERATIONS, PW_KEY_BITS)
        return "pbkdf2$$PW_ITERATIONS$" +
            Base64.encodeToString(salt, Base64.NO_WRAP) + "$" +
            Base64.encodeToString(h, Base64.NO_WRAP)
    }

    /** PBKDF2-HMAC-SHA256 派生（经 Bouncy Castle 提供方）。 */
    private fun pbkdf2(password: CharArray, salt: ByteArray, iters: Int, keyBits: Int): ByteArray {
        val spec = javax.crypto.spec.PBEKeySpec(password, salt, iters, keyBits)
        val skf = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", "BC")
        return skf.generateSecret(spec).encoded
    }

    private fun sha256Hex(bytes: ByteArray): String {
        val d = MessageDigest.getInstance("SHA-256").digest(bytes)
        val sb = StringBuilder()
        for (b in d) sb.append("%02x".format(b))
        return sb.toString()
    }

    /** SHA-256("device::"+ANDROID_ID)。 */
    fun deviceId(context: Context): String =
        sha256Hex(("device::" + (Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")).toByteArray())

    fun deviceName(context: Context): String =
        "${Build.MANUFACTURER ?: "unknown"} ${Build.MODEL ?: "unknown"} (Android ${Build.VERSION.RELEASE ?: "0"})"

    /** 设备码短格式（4 组 4 位十六进制，以 "-" 连接）。 */
    fun deviceShortCode(context: Context): String =
        deviceId(context).take(16).uppercase().chunked(4).joinToString("-")

    /** 硬件概况：board|model|device|fingerprint（跳过空白项）。 */
    fun hwProfile(): String {
        return listOf(
            Build.BOARD ?: "",
            Build.MODEL ?: "",
            Build.DEVICE ?: "",
            Build.FINGERPRINT ?: ""
        ).filter { it.isNotBlank() }.joinToString("|")
    }
}
