package com.privafen.readerfree.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image url (http, file or android.resource) into an ImageView through Fresco's
 * pipeline; an empty url or a failed load leaves the view as it is.
 */
public class ImageLoader {
    private static ImageLoader instance;
    /** The url each view asked for last, so a late answer for a recycled row is dropped. */
    private final Map<ImageView, String> requests = new WeakHashMap<>();

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(String url, final ImageView view) {
        if (url == null || url.length() == 0 || view == null) {
            return;
        }
        requests.put(view, url);
        final String requested = url;
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), null);
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A recycled row may already show another url.
                if (bitmap != null && requested.equals(requests.get(view))) {
                    view.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
