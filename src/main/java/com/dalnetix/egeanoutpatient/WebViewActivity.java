/*
 * Loads a patient's health record page into a WebView, passing the accguid intent extra as a query
 * parameter.
 */
package com.dalnetix.egeanoutpatient;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnetix.egeanoutpatient.tool.Common;

/**
 * 患者健康档案
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		titleView("健康档案");
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Common.HealthRecords + "?accguid=" + getIntent().getStringExtra("accguid"));
	}
}
