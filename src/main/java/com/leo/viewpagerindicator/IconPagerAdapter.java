package com.leo.viewpagerindicator;

/**
 * Implemented by a looping PagerAdapter whose getCount() is larger than the number of distinct
 * pages. Page position p shows real page p % getRealCount().
 */
public interface IconPagerAdapter {

    int getRealCount();
}
