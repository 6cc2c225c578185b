/*
 * Shows a list of five news providers and opens NewsDetailActivity for the one tapped.
 * onCreateView sets the title and toolbar text and inflates the binding. onActivityCreated runs
 * after it, wires the click listeners and then styles the rows, so it needs binding to be set
 * already. Each tap sends three extras: a short source key under "from", the feed address under
 * "url" and the row's visible label under "news_provider". setUpDividerColor mirrors the rows for
 * Arabic and picks the divider colour from the night mode preference.
 */
package com.lanredor.arktrader.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.R
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.global.Constants
import com.lanredor.arktrader.databinding.NewsFragmentBinding
import com.lanredor.arktrader.view.NewsDetailActivity
import com.lanredor.arktrader.view.viewmodel.NewsViewModel
import androidx.lifecycle.ViewModelProvider

class NewsFragment : BaseFragment() {
    /**
     * Feed addresses passed as the url extra; each row's listener pairs one of them with its own
     * from key, for example tvFxStreet sends forex with FOREX_NEWS_URL.
     */
    val FOREX_NEWS_URL = "http://xml.fxstreet.com/news/forex-news/index.xml"
    val DAILY_FX_URL = "https://www.dailyforex.com/rss/forexnews.xml"
    val TRADING_URL = "https://feeds.content.dowjones.io/public/rss/mw_topstories"
    val FOREX_LIVE_URL = "https://www.forexlive.com/feed/news"
    val FX_WEEK_URL = "https://www.fx-markets.com/feeds/rss/type/news"
    private lateinit var viewModel: NewsViewModel
    private lateinit var binding: NewsFragmentBinding

    companion object {
        fun newInstance() = NewsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title is set only while an activity is attached, and the toolbar text only when
        // toolBar() returns non-null.
        activity?.let { title = it.getString(R.string.news) }
        toolBar()?.text = getString(R.string.news)
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        binding = NewsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(NewsViewModel::class.java)

        // The provider name is read from the row text at tap time, so it matches the language
        // currently shown.
        binding.tvFxStreet.setOnClickListener {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            intent.putExtra("from", "forex")
            intent.putExtra("url", FOREX_NEWS_URL)
            intent.putExtra("news_provider", binding.tvFxStreet.text.toString())
            startActivity(intent)
        }

        binding.tvDailyFx.setOnClickListener {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            intent.putExtra("from", "daily")
            intent.putExtra("url", DAILY_FX_URL)
            intent.putExtra("news_provider", binding.tvDailyFx.text.toString())
            startActivity(intent)
        }

        binding.tvForexLive.setOnClickListener {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            intent.putExtra("from", "forexLive")
            intent.putExtra("url", FOREX_LIVE_URL)
            intent.putExtra("news_provider", binding.tvForexLive.text.toString())
            startActivity(intent)
        }

        binding.tvFxWeek.setOnClickListener {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            intent.putExtra("from", "fxWeek")
            intent.putExtra("url", FX_WEEK_URL)
            intent.putExtra("news_provider", binding.tvFxWeek.text.toString())
            startActivity(intent)
        }

        binding.tvTrading.setOnClickListener {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            intent.putExtra("from", "trading")
            intent.putExtra("url", TRADING_URL)
            intent.putExtra("news_provider", binding.tvTrading.text.toString())
            startActivity(intent)
        }

        setUpDividerColor()

    }

    fun setUpDividerColor() {
        // The code from AppManager is compared to ar ignoring case, so AR also counts as Arabic.
        val isArabicLocale = AppManager.instance.currentLanguage().equals("ar", ignoreCase = true)

        // Only this branch changes drawables and gravity; for other languages the rows keep what
        // the layout defines.
        if(isArabicLocale){
            // The arrow goes in the left slot, and 0 in the other three slots removes any drawable
            // there.
            binding.tvDailyFx.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_left, 0, 0, 0)
            binding.tvForexLive.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.arrow_left,
                0,
                0,
                0
            )
            binding.tvFxStreet.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.arrow_left,
                0,
                0,
                0
            )
            binding.tvFxWeek.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.arrow_left,
                0,
                0,
                0
            )
            binding.tvTrading.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.arrow_left,
                0,
                0,
                0
            )


            // Right gravity aligns the labels to the right edge for right-to-left reading.
            binding.tvDailyFx.gravity = Gravity.RIGHT
            binding.tvForexLive.gravity = Gravity.RIGHT
            binding.tvFxWeek.gravity = Gravity.RIGHT
            binding.tvTrading.gravity = Gravity.RIGHT
            binding.tvFxStreet.gravity = Gravity.RIGHT

        }
        // is_night_mode defaults to false, so when it was never stored the four dividers get
        // GreyCA; colours are resolved through the application context.
        if (ATraderApp.prefs.pull("is_night_mode", false)){
            binding.vDivider1.setBackgroundColor(ATraderApp.appContext.getColor(R.color.light_black))
            binding.vDivider2.setBackgroundColor(ATraderApp.appContext.getColor(R.color.light_black))
            binding.vDivider3.setBackgroundColor(ATraderApp.appContext.getColor(R.color.light_black))
            binding.vDivider4.setBackgroundColor(ATraderApp.appContext.getColor(R.color.light_black))
        } else {
            binding.vDivider1.setBackgroundColor(ATraderApp.appContext.getColor(R.color.GreyCA))
            binding.vDivider2.setBackgroundColor(ATraderApp.appContext.getColor(R.color.GreyCA))
            binding.vDivider3.setBackgroundColor(ATraderApp.appContext.getColor(R.color.GreyCA))
            binding.vDivider4.setBackgroundColor(ATraderApp.appContext.getColor(R.color.GreyCA))
        }
    }
    override fun screenId(): Long {
        return Constants.NAV_ID_NEWS
    }
}
