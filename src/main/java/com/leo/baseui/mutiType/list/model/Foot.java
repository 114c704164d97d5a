package com.leo.baseui.mutiType.list.model;

/**
 * Marker item for the footer row; the footer view itself lives in FootProvider.
 */
public class Foot {
}
