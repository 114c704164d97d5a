package com.leo.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;

/**
 * An image loading strategy behind ImageLoader. The Fragment and FragmentActivity forms let the
 * strategy tie the request to that lifecycle.
 */
public interface Loader {

    void displayImage(Context context, ImageConfig imageConfig);

    void displayImage(Fragment fragment, ImageConfig imageConfig);

    void displayImage(FragmentActivity fragmentActivity, ImageConfig imageConfig);

    File downloadImage(Context context, ImageConfig imageConfig);

    File downloadImage(Fragment fragment, ImageConfig imageConfig);

    File downloadImage(FragmentActivity fragmentActivity, ImageConfig imageConfig);
}
