package com.lanredor.arktrader.view.viewmodel

import androidx.lifecycle.ViewModel

/**
 * State of the news screen.
 */
class NewsViewModel : ViewModel()
