/*
 * Holds every option for one image request as package-private fields that GlideStrategy reads
 * directly. Instances come only from the nested Builder, since the constructor is private. Each
 * Builder setter stores one value and returns the builder for chaining, and build() copies them
 * all into one new config. Overlapping options, such as a Target and an ImageView or a drawable
 * and a resource placeholder, are kept as given and resolved by GlideStrategy.
 */
package com.leo.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;

public class ImageConfig {
    String url;
    Drawable placeholder;
    ImageView iv;
    /**
     * Named placeResourceId in the Builder; used only when placeholder is null and the id is
     * positive.
     */
    int holderResourceId;
    boolean isCircle;
    boolean isBlur;
    /**
     * In pixels; roundRadiusDp() converts before storing.
     */
    int roundRadius;
    CornerType cornerType;
    boolean isCenterCrop;
    /**
     * In pixels; blurRadiusDp() converts before storing. A positive value enables blur on its own.
     */
    int blurRadius;
    int blurSampling;
    boolean isGray;
    boolean isAnimate;
    CacheStrategy cacheStrategy;
    boolean isDownloadOnly;
    /**
     * Integer.MIN_VALUE when unset, and read only by the download path.
     */
    int height, width;
    /**
     * When set, this wins over iv as the destination.
     */
    Target target;
    boolean isAsBitmap;
    boolean isAsGif;
    DecodeFormat decodeFormat;
    boolean isFitCenter;

    /**
     * The parameter order differs from the field order, for example holderResourceId before iv and
     * height before width. build() must pass arguments in exactly this order, because swapping two
     * same-typed values such as height and width, or blurRadius and blurSampling, still compiles.
     */
    private ImageConfig(String url, Drawable placeholder,
                        int holderResourceId, ImageView iv, boolean isCircle,
                        int roundRadius, CornerType cornerType,
                        boolean isCenterCrop, boolean isBlur, int blurRadius,
                        int blurSampling, boolean isGray, boolean isAnimate,
                        CacheStrategy cacheStrategy, boolean isDownloadOnly, int height,
                        int width, Target target, boolean isAsBitmap, boolean isAsGif,
                        DecodeFormat decodeFormat, boolean isFitCenter) {
        this.url = url;
        this.placeholder = placeholder;
        this.iv = iv;
        this.holderResourceId = holderResourceId;
        this.isCircle = isCircle;
        this.isBlur = isBlur;
        this.roundRadius = roundRadius;
        this.cornerType = cornerType;
        this.isCenterCrop = isCenterCrop;
        this.blurRadius = blurRadius;
        this.blurSampling = blurSampling;
        this.isGray = isGray;
        this.isAnimate = isAnimate;
        this.cacheStrategy = cacheStrategy;
        this.isDownloadOnly = isDownloadOnly;
        this.height = height;
        this.width = width;
        this.target = target;
        this.isAsBitmap = isAsBitmap;
        this.isAsGif = isAsGif;
        this.decodeFormat = decodeFormat;
        this.isFitCenter = isFitCenter;
    }


    /**
     * Starts with animation on, sizes at Integer.MIN_VALUE, corner type ALL and every other option
     * empty or false.
     */
    public static class Builder {

        private String url;
        private Drawable placeholder;
        private ImageView iv;
        private int placeResourceId;
        private boolean isCircle;
        private boolean isBlur;
        private int roundRadius;
        private CornerType cornerType;
        private boolean isCenterCrop;
        private int blurRadius;
        private int blurSampling;
        private boolean isGray;
        /**
         * Animation is on by default and can only be turned off, with dontAnimate().
         */
        private boolean isAnimate = true;
        private CacheStrategy cacheStrategy;
        private boolean isDownloadOnly;
        private int height = Integer.MIN_VALUE;
        private int width = Integer.MIN_VALUE;
        private boolean isAsBitmap;
        private boolean isAsGif;
        private DecodeFormat decodeFormat;
        private boolean isFitCenter;

        public Builder() {
            // Rounding covers every corner unless roundType() is called.
            cornerType = CornerType.ALL;
        }

        private Target target;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * into(ImageView) and into(Target) may both be called; the Target then wins at load time.
         */
        public Builder into(ImageView imageView) {
            this.iv = imageView;
            return this;
        }

        public Builder into(Target target) {
            this.target = target;
            return this;
        }

        public Builder placeholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        @Deprecated
        public Builder isCircle(boolean isCircle) {
            this.isCircle = isCircle;
            return this;
        }

        public Builder isCircle() {
            this.isCircle = true;
            return this;
        }

        public Builder roundRadiusDp(int roundRadius) {
            // Converted once, at call time, with the system density and truncated; for example, 8
            // dp at density 2.0 stores 16 px.
            this.roundRadius = Utils.dip2px(roundRadius);
            return this;
        }

        public Builder roundRadiusPx(int roundRadius) {
            this.roundRadius = roundRadius;
            return this;
        }

        public Builder roundType(CornerType cornerType) {
            this.cornerType = cornerType;
            return this;
        }

        public Builder centerCrop() {
            this.isCenterCrop = true;
            return this;
        }

        public Builder fitCenter() {
            this.isFitCenter = true;
            return this;
        }

        public Builder placeholder(int placeHolder) {
            // A resource placeholder is used only if no Drawable placeholder was given.
            this.placeResourceId = placeHolder;
            return this;
        }

        @Deprecated
        public Builder isBlur(boolean isBlur) {
            this.isBlur = isBlur;
            return this;
        }

        public Builder isBlur() {
            this.isBlur = true;
            return this;
        }

        public Builder blurRadiusDp(int blurRadius) {
            this.blurRadius = Utils.dip2px(blurRadius);
            return this;
        }

        public Builder blurRadiusPx(int blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        public Builder blurSampling(int blurSampling) {
            // A positive sampling enables blur even without isBlur().
            this.blurSampling = blurSampling;
            return this;
        }

        public Builder asBitmap() {
            this.isAsBitmap = true;
            return this;
        }

        public Builder asGif() {
            this.isAsGif = true;
            return this;
        }

        @Deprecated
        public Builder isGray(boolean isGray) {
            this.isGray = isGray;
            return this;
        }

        public Builder isGray() {
            this.isGray = true;
            return this;
        }

        public Builder dontAnimate() {
            this.isAnimate = false;
            return this;
        }

        public Builder cacheStrategy(CacheStrategy cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        public Builder downloadOnly() {
            this.isDownloadOnly = true;
            return this;
        }

        public Builder height(int height) {
            // Height and width reach only downloadImage(); display requests ignore them.
            this.height = height;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder format(DecodeFormat format) {
            // Choosing a format also switches the request to a bitmap.
            this.isAsBitmap = true;
            this.decodeFormat = format;
            return this;
        }

        public ImageConfig build() {
            // Each call makes a new config from the current values, so later builder changes do
            // not affect it; the Drawable, ImageView and Target are shared by reference.
            return new ImageConfig(url, placeholder, placeResourceId, iv, isCircle,
                    roundRadius, cornerType, isCenterCrop, isBlur, blurRadius, blurSampling,
                    isGray, isAnimate, cacheStrategy, isDownloadOnly, height, width,
                    target, isAsBitmap, isAsGif, decodeFormat, isFitCenter);
        }
    }

    /**
     * Passed as given to RoundedCornersTransformation, and read only when rounding applies.
     */
    public enum CornerType {
        ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT, OTHER_TOP_LEFT, OTHER_TOP_RIGHT, OTHER_BOTTOM_LEFT, OTHER_BOTTOM_RIGHT, DIAGONAL_FROM_TOP_LEFT, DIAGONAL_FROM_TOP_RIGHT
    }
}
