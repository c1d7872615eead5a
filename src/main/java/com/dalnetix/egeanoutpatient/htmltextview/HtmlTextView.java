package com.dalnetix.egeanoutpatient.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
	 * 显示HTML
	 * 
	 * @param html 内容
	 * @param useLocalDrawables true：img的src为本应用drawable的名称；false：src为网络地址
	 */
	public void setHtmlFromString(String html, boolean useLocalDrawables) {
		Html.ImageGetter imageGetter;
		if (useLocalDrawables) {
			imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					int id = getResources().getIdentifier(source, "drawable",
							getContext().getPackageName());
					if (id == 0) {
						return null;
					}
					Drawable drawable = getResources().getDrawable(id);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					return drawable;
				}
			};
		} else {
			imageGetter = new UrlImageGetter(this, getContext());
		}
		setText(Html.fromHtml(html == null ? "" : html, imageGetter, null));
	}
}
