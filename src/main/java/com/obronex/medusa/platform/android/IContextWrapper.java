package com.obronex.medusa.platform.android;

import android.content.Context;

/**
 * The Android context the SDK works in.
 */
public interface IContextWrapper {
    Context getContext();
}
