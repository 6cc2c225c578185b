/*
 * Shows an RSS feed as a tappable list. The feed at the "url" extra is downloaded with OkHttp on a
 * separate thread and turned into Item records by an XML pull parser. The items are then handed to
 * a TextRowsAdapter on the UI thread. A failure at any step goes to AppManager's error display,
 * and a tap opens the item's link in WebViewActivity.
 */
package com.lanredor.arktrader.view

import android.content.Intent
import android.os.Bundle
import android.util.Xml
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.view.adapter.TextRowsAdapter
import com.lanredor.arktrader.view.fragment.WebViewActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/**
 * The RSS feed at the "url" extra, titled with "news_provider": its items (title and date) listed;
 * tapping one opens its link.
 */
class NewsDetailActivity : BaseActivity() {
    /**
     * The fields are vars with defaults because parse() creates an empty Item at <item> and fills
     * each field as its tag turns up.
     */
    class Item(var title: String = "", var link: String = "", var pubDate: String = "")

    private val adapter = TextRowsAdapter<Item>({ "${it.title}\n${it.pubDate}" }, onClick = { item ->
        startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", item.link).putExtra("title", item.title))
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("news_provider").orEmpty()
        setContentView(RecyclerView(this).apply {
            id = R.id.rv_news
            layoutManager = LinearLayoutManager(this@NewsDetailActivity)
            adapter = this@NewsDetailActivity.adapter
        })
        // An empty or malformed url makes Request.Builder.url throw inside runCatching below, so
        // it ends up in the error display instead of crashing.
        val url = intent.getStringExtra("url").orEmpty()
        // Android forbids network calls on the main thread, so the download runs here.
        Thread {
            val items = runCatching {
                // use closes the response. A non-2xx status becomes an IllegalStateException with
                // text such as "HTTP 404".
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) error("HTTP ${response.code}")
                    parse(response.body!!.string())
                }
            }
            // Setting adapter.items redraws the list, so it must happen back on the main thread.
            runOnUiThread { items.onSuccess { adapter.items = it }.onFailure { AppManager.instance.showError(it, null) } }
        }.start()
    }

    /** The channel's items: title, link and pubDate of each <item>. */
    private fun parse(xml: String): List<Item> {
        // The parser reads the whole body held in memory.
        val parser = Xml.newPullParser().apply { setInput(xml.reader()) }
        val items = mutableListOf<Item>()
        var item: Item? = null
        // Tags are only stored while an item is open, so the channel's own title and link are
        // ignored. For example,
        // <channel><title>F</title><item><title>A</title><pubDate>Mon</pubDate></item></channel>
        // gives one Item("A", "", "Mon"). Closing </item> resets item so that later channel-level
        // tags cannot overwrite the last entry.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) when (parser.name) {
                "item" -> item = Item().also { items += it }
                "title" -> item?.title = parser.nextText().trim()
                "link" -> item?.link = parser.nextText().trim()
                "pubDate" -> item?.pubDate = parser.nextText().trim()
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "item") item = null
        }
        return items
    }
}
