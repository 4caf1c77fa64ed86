/*
 * Holds one notice's title, content and date as strings.
 */
package ydzw.vpn.client.core

data class NoticeInfo(
    val title: String = "",
    val content: String = "",
    val date: String = ""
)
