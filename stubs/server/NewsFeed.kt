/*
 * Trading-server stand-in (not the real server): a news feed from the public news (RSS 2.0 at
 * /feeds/news.xml, one item per news line, dated an hour apart back from now, each linking to its
 * page /feeds/news/<n>), also served at the app's FXStreet address (OUTSIDE) when asked through
 * the http proxy setting.
 */
package server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object NewsFeed {
    /** Outside feed addresses, asked through the http proxy setting, and the feed each one serves. */
    val OUTSIDE = mapOf("http://xml.fxstreet.com/news/forex-news/index.xml" to "/feeds/news.xml")

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** GET /feeds/news.xml and /feeds/news/<n>: the feed and its items' pages; null for other paths. */
    fun feed(path: String, base: String, news: List<String>): Pair<String, String>? {
        val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
        val now = System.currentTimeMillis()
        if (path == "/feeds/news.xml") return "application/rss+xml; charset=utf-8" to buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>ArkTrader news</title><link>${base}feeds/news.xml</link>")
            news.forEachIndexed { i, title ->
                append("<item><title>${esc(title)}</title><link>${base}feeds/news/${i + 1}</link>")
                append("<description>${esc(title)}.</description><pubDate>${date.format(Date(now - i * 3_600_000L))}</pubDate></item>")
            }
            append("</channel></rss>")
        }
        val n = path.removePrefix("/feeds/news/").toIntOrNull() ?: return null
        val title = news.getOrNull(n - 1) ?: return null
        return "text/html; charset=utf-8" to "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head><body><h1>${esc(title)}</h1><p>${esc(title)}.</p></body></html>"
    }
}
