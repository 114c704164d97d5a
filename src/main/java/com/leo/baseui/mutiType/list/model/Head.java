package com.leo.baseui.mutiType.list.model;

/**
 * Marker item for the header row; the header view itself lives in HeadProvider.
 */
public class Head {
}
