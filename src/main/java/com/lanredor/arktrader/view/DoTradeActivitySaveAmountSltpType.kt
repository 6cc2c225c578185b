/*
 * Saves amountType and slTpType for the main activity's active account, returning without saving
 * when activeIndex is past the end of accountDetailsList.
 */
package com.lanredor.arktrader.view

import com.lanredor.arktrader.ATraderApp
import com.lanredor.arktrader.data.repository.UnPwRepository

suspend fun saveAmountSltpType(amountType: Int, slTpType: Int) {

    val userAccount = if (ATraderApp.mainActivity.accountDetailsList.size > ATraderApp.mainActivity.activeIndex.toInt()) {
        ATraderApp.mainActivity.accountDetailsList[ATraderApp.mainActivity.activeIndex.toInt()]
    } else return

    UnPwRepository.saveAmountAndSltpType(userAccount, amountType, slTpType)
}
