/*
 * Loads images through Glide for the Loader calls. Each display and download entry first passes
 * judge(), which needs a non-null url and a context that isAlive() accepts. Display builds a Glide
 * request from the url and hands it to loadImage(). loadImage() applies the placeholder, disk
 * cache, animation and bitmap transformations, then starts the request into the config's Target or
 * its ImageView. Download runs a blocking downloadOnly future and returns the file. It returns
 * null when the checks fail, when called on the main thread, or when the future throws. No state
 * is kept between calls.
 */
package com.leo.imageloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperTransformation;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class GlideStrategy implements Loader {

    @Override
    public void displayImage(Context context, ImageConfig imageConfig) {
        if (judge(context, imageConfig)) {
            DrawableTypeRequest<String> request = Glide.with(context)
                    .load(imageConfig.url);
            loadImage(context, imageConfig, request);
        }

    }

    @Override
    public void displayImage(Fragment fragment, ImageConfig imageConfig) {
        // The hosting activity serves only for the liveness check and the transformations, while
        // Glide.with(fragment) binds the request to the fragment's lifecycle; a detached fragment
        // gives null here, so judge() fails and nothing loads.
        Context context = fragment == null ? null : fragment.getActivity();
        if (fragment != null && judge(context, imageConfig)) {
            DrawableTypeRequest<String> request = Glide.with(fragment)
                    .load(imageConfig.url);
            loadImage(context, imageConfig, request);
        }
    }

    @Override
    public void displayImage(FragmentActivity fragmentActivity, ImageConfig imageConfig) {
        if (judge(fragmentActivity, imageConfig)) {
            DrawableTypeRequest<String> request = Glide.with(fragmentActivity)
                    .load(imageConfig.url);
            loadImage(fragmentActivity, imageConfig, request);
        }

    }

    @Override
    public File downloadImage(Context context, ImageConfig imageConfig) {
        if (judge(context, imageConfig)) {
            return download(context, imageConfig);
        }
        return null;
    }

    @Override
    public File downloadImage(Fragment fragment, ImageConfig imageConfig) {
        Context context = fragment == null ? null : fragment.getActivity();
        if (fragment != null && judge(context, imageConfig)) {
            return download(context, imageConfig);
        }
        return null;
    }

    @Override
    public File downloadImage(FragmentActivity fragmentActivity, ImageConfig imageConfig) {
        if (judge(fragmentActivity, imageConfig)) {
            return download(fragmentActivity, imageConfig);
        }
        return null;
    }

    private File download(Context context, ImageConfig imageConfig) {
        File file = null;
        // On the main thread nothing is requested and the method returns null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // the blocking get() must not run on the main thread
        } else {
            try {
                // Width and height come straight from the config; when the Builder never set them,
                // both are Integer.MIN_VALUE.
                FutureTarget<File> futureTarget =
                        Glide.with(context)
                                .load(imageConfig.url)
                                .downloadOnly(imageConfig.width, imageConfig.height);
                // Blocks until the file is ready; any exception from the future is printed and the
                // method returns null.
                file = futureTarget.get();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private boolean judge(Context context, ImageConfig imageConfig) {
        // Both checks must hold; an empty url string still passes.
        return isAlive(context) && imageConfig.url != null;
    }

    /**
     * Applies the config to the request and starts it. All options go on the same builder (the
     * bitmap path sets them again on its own), so they must be set before the final into() or
     * downloadOnly().
     */
    private void loadImage(Context context, ImageConfig imageConfig, DrawableTypeRequest<String> request) {
        // A Drawable placeholder wins over a resource id, and an id of zero or less means no
        // placeholder.
        if (imageConfig.placeholder != null) {
            request.placeholder(imageConfig.placeholder);
        } else if (imageConfig.holderResourceId > 0) {
            request.placeholder(imageConfig.holderResourceId);
        }

        // A null strategy leaves Glide's default; each constant maps to the Glide constant of the
        // same name.
        if (imageConfig.cacheStrategy != null) {
            switch (imageConfig.cacheStrategy) {
                case SOURCE:
                    request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    break;
                case ALL:
                    request.diskCacheStrategy(DiskCacheStrategy.ALL);
                    break;
                case NONE:
                    request.diskCacheStrategy(DiskCacheStrategy.NONE);
                    break;
                case RESULT:
                    request.diskCacheStrategy(DiskCacheStrategy.RESULT);
                    break;
            }
        }
        // isAnimate is true unless the Builder's dontAnimate() was called.
        if (!imageConfig.isAnimate) {
            request.dontAnimate();
        }

        // The list order is the order handed to transform(): crop or fit first, then circle or
        // rounding, then blur, then gray.
        List<Transformation<Bitmap>> bitmapTransformations = new ArrayList<Transformation<Bitmap>>();

        // If both flags are set, centerCrop wins and fitCenter is ignored.
        if (imageConfig.isCenterCrop) {
            bitmapTransformations.add(new CenterCrop(context));
        } else if (imageConfig.isFitCenter) {
            bitmapTransformations.add(new FitCenter(context));
        }

        // Circle wins over rounding; rounding uses the radius in pixels, a margin of 0 and the
        // config's cornerType, which defaults to ALL.
        if (imageConfig.isCircle) {
            bitmapTransformations.add(new CropCircleTransformation(context));
        } else if (imageConfig.roundRadius > 0) {
            bitmapTransformations.add(new RoundedCornersTransformation(context, imageConfig.roundRadius, 0, imageConfig.cornerType));
        }


        // Blur is enabled by isBlur or by either positive parameter, so blurRadiusPx(10) alone
        // adds a blur. With only sampling set, the radius is 25; with neither, the no-argument
        // constructor is used.
        if (imageConfig.isBlur || imageConfig.blurRadius > 0 || imageConfig.blurSampling > 0) {
            if (imageConfig.blurRadius > 0 && imageConfig.blurSampling > 0) {
                bitmapTransformations.add(new BlurTransformation(context, imageConfig.blurRadius, imageConfig.blurSampling));
            } else if (imageConfig.blurRadius > 0) {
                bitmapTransformations.add(new BlurTransformation(context, imageConfig.blurRadius));
            } else if (imageConfig.blurSampling > 0) {
                bitmapTransformations.add(new BlurTransformation(context, 25, imageConfig.blurSampling));
            } else {
                bitmapTransformations.add(new BlurTransformation(context));
            }
        }
        if (imageConfig.isGray) {
            bitmapTransformations.add(new GrayscaleTransformation(context));
        }

        // Each bitmap transformation is wrapped so it can run on this drawable request's
        // GifBitmapWrapper resources, using Glide's shared bitmap pool.
        if (!bitmapTransformations.isEmpty()) {
            int size = bitmapTransformations.size();
            GifBitmapWrapperTransformation[] gifTransformations = new GifBitmapWrapperTransformation[size];
            for (int i = 0; i < size; i++) {
                gifTransformations[i] = new GifBitmapWrapperTransformation(
                        Glide.get(context).getBitmapPool(), bitmapTransformations.get(i));
            }
            request.transform(gifTransformations);
        }

        // A Target takes precedence over the ImageView, and within it downloadOnly, then asBitmap,
        // then asGif. With neither Target nor ImageView, the request is never started.
        if (imageConfig.target != null) {
            if (imageConfig.isDownloadOnly) {
                request.downloadOnly(imageConfig.target);
            } else if (imageConfig.isAsBitmap) {
                asBitmap(request, imageConfig, bitmapTransformations)
                        .into(imageConfig.target);
            } else if (imageConfig.isAsGif) {
                request.asGif()
                        .into(imageConfig.target);
            } else {
                request.into(imageConfig.target);
            }
        } else if (imageConfig.iv != null) {
            // For an ImageView only the bitmap flag is honoured; isAsGif and isDownloadOnly are
            // ignored here.
            if (imageConfig.isAsBitmap) {
                // decodeFormat is applied only on this path; Builder.format() also sets
                // isAsBitmap, so a format always leads here.
                if (imageConfig.decodeFormat != null) {
                    // On the bitmap request the fade-in is set explicitly when animation is on.
                    if (imageConfig.isAnimate) {
                        asBitmap(request, imageConfig, bitmapTransformations)
                                .format(imageConfig.decodeFormat)
                                .animate(android.R.anim.fade_in)
                                .into(imageConfig.iv);
                    } else {
                        asBitmap(request, imageConfig, bitmapTransformations)
                                .format(imageConfig.decodeFormat)
                                .into(imageConfig.iv);
                    }
                } else {
                    if (imageConfig.isAnimate) {
                        asBitmap(request, imageConfig, bitmapTransformations)
                                .animate(android.R.anim.fade_in)
                                .into(imageConfig.iv);
                    } else {
                        asBitmap(request, imageConfig, bitmapTransformations)
                                .into(imageConfig.iv);
                    }
                }
            } else {
                request.into(imageConfig.iv);
            }
        }
    }

    /**
     * asBitmap() starts a new request that keeps only the url and the cache settings, so the
     * placeholder, dontAnimate and the transformations are set on it again.
     */
    @SuppressWarnings("unchecked")
    private BitmapTypeRequest<String> asBitmap(DrawableTypeRequest<String> request, ImageConfig imageConfig,
            List<Transformation<Bitmap>> bitmapTransformations) {
        // The untransformed request is converted; the wrapped GifBitmapWrapper transformations
        // from loadImage() do not carry over.
        BitmapTypeRequest<String> bitmapRequest = request.asBitmap();
        if (imageConfig.placeholder != null) {
            bitmapRequest.placeholder(imageConfig.placeholder);
        } else if (imageConfig.holderResourceId > 0) {
            bitmapRequest.placeholder(imageConfig.holderResourceId);
        }
        if (!imageConfig.isAnimate) {
            bitmapRequest.dontAnimate();
        }
        if (!bitmapTransformations.isEmpty()) {
            // The plain bitmap transformations apply directly here, and the raw array is why the
            // unchecked warning is suppressed.
            bitmapRequest.transform(bitmapTransformations.toArray(new Transformation[0]));
        }
        return bitmapRequest;
    }

    /**
     * 判断Activity能否继续使用glide操作
     */
    private static boolean isAlive(Context context) {
        // A null context, such as a detached fragment's activity, stops the load.
        if (context == null) {
            return false;
        }
        // Off the main thread, a context is reported alive without any check.
        if (Util.isOnMainThread()) {
            if (context instanceof Application) {

            } else if (context instanceof FragmentActivity || context instanceof Activity) {
                // From API 17, where Activity.isDestroyed() exists, a destroyed activity is
                // rejected; older versions reject a finishing one instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (((Activity) context).isDestroyed()) {
                        return false;
                    }
                } else {
                    if (((Activity) context).isFinishing()) {
                        return false;
                    }
                }
            } else if (context instanceof ContextWrapper) {
                // Wrappers are unwrapped until a known type is reached, so a theme wrapper around
                // an Activity is judged by that Activity.
                return isAlive(((ContextWrapper) context).getBaseContext());
            }
        }
        // Application contexts and other context types count as alive.
        return true;
    }
}
