/*
 * Formats a numeric byte count with a scaled unit; text that isn't a number comes back unchanged.
 */
package ydzw.vpn.client.core

fun humanBytes(v: String): String {
    val n = v.toDoubleOrNull() ?: return v
    var x = n
    val u = arrayOf("B", "KB", "MB", "GB", "TB")
    for (s in u) {
        // 1536 divides once and prints "1.5 KB"; TB is the largest unit, so bigger values stay in
        // TB.
        if (x < 1024.0 || s == u.last()) {
            return if (s == "B") "${x.toLong()} $s" else "%.1f %s".format(x, s)
        }
        x /= 1024.0
    }
    return v
}
