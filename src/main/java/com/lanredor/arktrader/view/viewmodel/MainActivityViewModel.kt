package com.lanredor.arktrader.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.AppManager
import com.lanredor.arktrader.data.api.ResponseData
import com.lanredor.arktrader.data.api.RetrofitClient
import com.lanredor.arktrader.data.api.errorMessage
import com.lanredor.arktrader.data.model.Symbol
import com.lanredor.arktrader.data.model.response.GetNewsResponse
import com.lanredor.arktrader.data.repository.SymbolsRepository
import com.lanredor.arktrader.utils.NotificationService
import java.util.Observer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The main screen's news banners and the symbols saved in its sticky slots.
 */
class MainActivityViewModel : ViewModel() {
    val publicNews = MutableLiveData<ResponseData<String>>(ResponseData.Loading())
    val privateNews = MutableLiveData<ResponseData<String>>(ResponseData.Loading())

    /** Each login, the silent one of a new process too, asks for the news of its session. */
    private val newSession = Observer { _, _ -> askForNews() }

    init {
        NotificationService.instance.addObserver("com.lanredor.arktrader.LoginSuccess", newSession)
        if (AppManager.getInstance().token.isNotEmpty()) askForNews()
    }

    override fun onCleared() {
        NotificationService.instance.removeObserver("com.lanredor.arktrader.LoginSuccess", newSession)
    }

    private fun askForNews() {
        // The private news is asked for once the public one is in: the banner's divider is set when it arrives.
        RetrofitClient.apiInterface.getPublicNews().enqueue(NewsCallback(publicNews) {
            RetrofitClient.apiInterface.getPrivateNews().enqueue(NewsCallback(privateNews))
        })
    }

    /** The symbol picked for slot key ("script1" or "script2") by the logged-in user. */
    fun getSavedScript(key: String): Symbol? {
        val id = ATraderApp.prefs.pull(key + AppManager.getInstance().loggedInUserId, "")
        return id.toIntOrNull()?.let { SymbolsRepository.getSymbolById(it) }
    }

    private class NewsCallback(val target: MutableLiveData<ResponseData<String>>, val then: () -> Unit = {}) : Callback<GetNewsResponse> {
        override fun onResponse(call: Call<GetNewsResponse>, response: Response<GetNewsResponse>) {
            val body = response.body()
            target.value = if (response.isSuccessful && body != null) ResponseData.Success(body.data)
            else ResponseData.Error(errorMessage(response))
            then()
        }

        override fun onFailure(call: Call<GetNewsResponse>, t: Throwable) {
            target.value = ResponseData.Error(t.message.orEmpty())
            then()
        }
    }
}
