/*
 * Keeps one lazily built Volley request queue and an image loader that shares it. The first
 * getVolleySingleton call builds both from the application context, and every later call returns
 * that same instance and ignores its context argument.
 */
package com.solvolix.cashoncoupon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and one image loader for the whole app, both on the application context.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        // The application context keeps the queue from holding on to whichever activity asked
        // first.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the limit of 20 counts bitmaps, not bytes: the 21st
            // distinct URL evicts the least recently used entry.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized, so two first calls at the same moment still build one instance.
     */
    public static synchronized VolleySingleton getVolleySingleton(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
