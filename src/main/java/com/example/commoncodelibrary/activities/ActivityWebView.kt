package com.example.commoncodelibrary.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows a web page inside the app: the address comes in the extra "links" and the screen title in
 * "title". Links on the page open in the same view.
 */
class ActivityWebView : AppCompatActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)

        title = intent.getStringExtra("title") ?: ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        webView.webViewClient = WebViewClient()
        intent.getStringExtra("links")?.let { webView.loadUrl(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
