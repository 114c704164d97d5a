package com.leo.baseui.ptr;

import android.content.Context;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * Pull-to-refresh header installed by ChelunPtrRefresh: ultra-ptr's classic arrow, text and
 * last-update time, driven through the PtrUIHandler calls it receives.
 */
public class PtrDefaultHeader extends PtrClassicDefaultHeader {

    public PtrDefaultHeader(Context context) {
        super(context);
    }
}
