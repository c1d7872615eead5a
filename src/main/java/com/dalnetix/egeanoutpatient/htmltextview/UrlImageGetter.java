/*
 * Supplies images for Html rendering into either an EditText or a TextView by loading each img
 * source through Universal Image Loader. getDrawable returns a placeholder UrlDrawable at once.
 * When the asynchronous load finishes, the listener scales the bitmap to the screen width, stores
 * it in that drawable, sets its bounds and re-sets the host view's text so layout picks up the new
 * size. Which constructor ran decides whether et or tv is the host view.
 */
package com.dalnetix.egeanoutpatient.htmltextview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class UrlImageGetter implements Html.ImageGetter {
    Context context;
    EditText et;
    TextView tv;

    /**
     * 构造函数，et为空则html为TextView设置image, tv为空则html为EditText设置image
     * 
     * @param t
     * @param c
     */
    public UrlImageGetter(EditText t, Context c) {
        context = c;
        et = t;
        width = context.getResources().getDisplayMetrics().widthPixels;
        // On the else branch a default configuration is built from the context and handed to the
        // ImageLoader singleton, which getDrawable later calls.
        if (imageLoader != null) {
            Log.v("notkong-et", "notkong");
            imageLoader.destroy();
        }
        else {
            Log.v("kong-et", "kong-et");
            imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(c).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(imageLoaderConfiguration);
        }
    }

    /**
     * Same setup as the EditText constructor, but the loaded images are shown in a TextView.
     */
    public UrlImageGetter(TextView t, Context c) {
        context = c;
        tv = t;
        width = context.getResources().getDisplayMetrics().widthPixels;
        if (imageLoader != null) {
            Log.v("notkong-tv", "kong");
            imageLoader.destroy();
        }
        else {
            Log.v("kong-tv", "kong-tv");
            imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(c).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(imageLoaderConfiguration);
        }
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        
        imageLoader.loadImage(source, new SimpleImageLoadingListener() {
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // scale the image to the screen width
                float scaleWidth = ((float) width) / loadedImage.getWidth();

                // The one factor is applied to both axes so the aspect ratio is kept; a 1080 px
                // screen and a 540x300 image give 2.0 and a 1080x600 bitmap.
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleWidth);
                Bitmap result =
                        Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
                urlDrawable.bitmap = result;
                // Bounds must match the scaled bitmap, because the placeholder starts with empty
                // bounds and takes no space in the layout.
                urlDrawable.setBounds(0, 0, result.getWidth(), result.getHeight());
                if (et != null) {

                    et.invalidate();
                    // Re-setting the same text makes the view lay out again, so the image appears
                    // at its new size.
                    et.setText(et.getText());
                }
                if (tv != null) {
                    tv.invalidate();
                    tv.setText(tv.getText());
                }
            }
        });
        
        // return reference to URLDrawable which will asynchronously load the
        // image specified in the src tag

        return urlDrawable;
    }

    /**
     * The actual URLDrawable which will be returned to UrlImageGetter.getDrawable() that loads the image from
     * the link and displays it in the TextView
     */
    @SuppressWarnings("deprecation")
    public class UrlDrawable extends BitmapDrawable {
        // the loaded picture, set once the loader has it
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            // Until the loader supplies a bitmap, nothing is drawn.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }

    /**
     * Screen width in pixels, read in the constructor and used as the target width when scaling.
     */
    int width;
    ImageLoaderConfiguration imageLoaderConfiguration;
    ImageLoader imageLoader;

}
