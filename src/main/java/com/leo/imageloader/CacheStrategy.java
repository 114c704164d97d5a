package com.leo.imageloader;

/**
 * Disk cache choice for one load: the source data, everything, nothing, or only the transformed
 * result.
 */
public enum CacheStrategy {
    SOURCE, ALL, NONE, RESULT
}
