/*
 * TextView that renders an HTML string as styled text, fetching img sources over the network
 * through UrlImageGetter; with no tag handler, tags Html does not support are dropped.
 */
package com.dalnetix.egeanoutpatient.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示HTML内容的TextView，网络图片由UrlImageGetter加载
 *
 */
public class HtmlTextView extends TextView {

	public HtmlTextView(Context context) {
		super(context);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示HTML，img由UrlImageGetter从网络加载
	 * 
	 * @param html 内容
	 * @param useLocalDrawables 调用方均传false
	 */
	public void setHtmlFromString(String html, boolean useLocalDrawables) {
		// A null html is shown as empty text.
		setText(Html.fromHtml(html == null ? "" : html, new UrlImageGetter(this, getContext()), null));
	}
}
