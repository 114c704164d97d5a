/*
 * Gives static entry points that forward each display and download call to one process-wide
 * Loader. The Loader is held by a lazily created singleton and starts as a GlideStrategy.
 * setImageStrategy() replaces it for every later call.
 */
package com.leo.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;

public class ImageLoader {

    private Loader mLoader;

    private ImageLoader() {
        mLoader = new GlideStrategy();
    }


    public static void setImageStrategy(Loader imageStrategy) {
        // Passing null makes every later display or download call throw a NullPointerException.
        SingletonHolder.INSTANCE.mLoader = imageStrategy;
    }

    private Loader getImageLoader() {
        return mLoader;
    }


    public static void displayImage(Context context, ImageConfig imageConfig) {
        SingletonHolder.INSTANCE.getImageLoader().displayImage(context, imageConfig);
    }

    public static void displayImage(Fragment fragment, ImageConfig imageConfig) {
        SingletonHolder.INSTANCE.getImageLoader().displayImage(fragment, imageConfig);
    }

    public static void displayImage(FragmentActivity fragmentActivity, ImageConfig imageConfig) {
        SingletonHolder.INSTANCE.getImageLoader().displayImage(fragmentActivity, imageConfig);
    }

    public static File downloadImage(Context context, ImageConfig imageConfig) {
        return SingletonHolder.INSTANCE
                .getImageLoader().downloadImage(context, imageConfig);
    }

    public static File downloadImage(Fragment fragment, ImageConfig imageConfig) {
        return SingletonHolder.INSTANCE
                .getImageLoader().downloadImage(fragment, imageConfig);
    }

    public static File downloadImage(FragmentActivity fragmentActivity, ImageConfig imageConfig) {
        return SingletonHolder.INSTANCE
                .getImageLoader().downloadImage(fragmentActivity, imageConfig);
    }


    /**
     * INSTANCE is created on first use of this holder class, under the JVM's class-initialisation
     * locking.
     */
    private static class SingletonHolder {
        private static final ImageLoader INSTANCE = new ImageLoader();
    }


}
