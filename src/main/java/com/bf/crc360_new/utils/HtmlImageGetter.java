/*
 * Supplies images for Html.fromHtml into a TextView, using a local file cache and falling back to
 * a network download. For each image URL, getDrawable strips every non-word character to form a
 * cache key and returns the cached drawable at once if it loads. Otherwise it returns a
 * URLDrawable showing the default image and starts an AsyncThread. That task loads from the cache
 * or downloads and saves the image, then swaps the result into the URLDrawable and resets the
 * TextView's text so the new size is laid out. Every image is scaled by the screen-size factor
 * read from APPScreenConfig.
 */
package com.bf.crc360_new.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.bf.crc360_new.common.APPScreenConfig;
import com.bf.crc360_new.common.AppManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {

    private String _imgPath = AppManager.path;
    private TextView _htmlText;
    private String TAG = "HtmlImageGetter";
    private Drawable _defaultDrawable;
    FileUtils fileutil;
    private int intSize = APPScreenConfig.ScreenSize;

    public HtmlImageGetter(TextView htmlText, String imgPath, Drawable defaultDrawable, Context context) {

        _htmlText = htmlText;
        _defaultDrawable = defaultDrawable;
        fileutil = FileUtils.getInstance(context);

    }

    public Drawable getDrawable(String url) {
        String url_ = url.replaceAll("[^\\w]", "");
        Drawable drawable;

        // 判断sd卡是否存在
        if (fileutil.isFileExists(url_)) {
            drawable = fileutil.getDrawable(url_);
            if (drawable != null) {
                // The intrinsic size is multiplied by intSize, so a 100x50 image with intSize 2
                // gets bounds of 200x100.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * intSize,
                        drawable.getIntrinsicHeight() * intSize);

                return drawable;
            } else {
                Log.v(TAG, "load img:" + url_ + ":null");
            }
        }

        // The placeholder is returned synchronously, and its contents are replaced later when the
        // background task finishes.
        URLDrawable urlDrawable = new URLDrawable(_defaultDrawable);

        // 可以显示多个图片
        new AsyncThread(urlDrawable).execute(url_, url);

        return urlDrawable;

    }

    /**
     * Wrapper whose inner drawable can be swapped after the TextView already holds it, and whose
     * own bounds follow the inner image.
     */
    public class URLDrawable extends BitmapDrawable {
        private Drawable drawable;

        public URLDrawable(Drawable defaultDraw) {
            this.setDrawable(defaultDraw);
        }

        /**
         * A null argument leaves both the inner drawable and the bounds unchanged, so a failed
         * load keeps the default image.
         */
        private void setDrawable(Drawable ndrawable) {
            if (ndrawable != null) {
                this.drawable = ndrawable;
                this.drawable.setBounds(0, 0, this.drawable.getIntrinsicWidth() * intSize,
                        this.drawable.getIntrinsicHeight() * intSize);
                this.setBounds(0, 0, this.drawable.getIntrinsicWidth() * intSize,
                        this.drawable.getIntrinsicHeight() * intSize);

            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Drawing is delegated entirely to the current inner drawable.
            this.drawable.draw(canvas);
        }
    }

    private class AsyncThread extends AsyncTask<String, Integer, Drawable> {
        private URLDrawable _drawable;
        private String imgKey;

        public AsyncThread(URLDrawable drawable) {
            this._drawable = drawable;

        }

        @Override
        protected Drawable doInBackground(String... params) {
            // The same key rule as in getDrawable, so a file saved here is looked up under that
            // key on later calls.
            imgKey = params[1].replaceAll("[^\\w]", "");
            Drawable drawable = null;

            fileutil.isFileExists(imgKey);

            if (fileutil.isFileExists(imgKey)) {
                drawable = fileutil.getDrawable(imgKey);
                return drawable;
            } else {
                InputStream is = null;
                try {
                    is = new URL(params[1]).openStream();
                    // If opening or decoding fails, the exception is printed and drawable stays
                    // null.
                    drawable = Drawable.createFromStream(is, "image.jpg");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The downloaded image is written under the key with ".jpg" appended.
                fileutil.saveDrawable(drawable, imgKey + ".jpg");
            }

            return drawable;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Drawable result) {
            _drawable.setDrawable(result);
            // Setting the same text again makes the TextView re-measure its image spans, picking
            // up the new bounds.
            _htmlText.setText(_htmlText.getText());
        }
    }
}
