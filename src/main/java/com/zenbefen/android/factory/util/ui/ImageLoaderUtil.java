package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoaderUtil {
    /**
     * Shows the default image, then loads url into the view at the given size.
     */
    public static void loadingImg(Context context, String url, ImageView imageView, int defaultRes, int width, int height) {
        imageView.setImageResource(defaultRes);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(context).load(url).placeholder(defaultRes).error(defaultRes)
                .resize(width, height).centerCrop().into(imageView);
    }
}
