/*
 * Base for request callbacks: subclasses must handle the result, while a failure is only logged
 * unless onFailed is overridden.
 */
package com.thl.thl_advertlibrary.network.bean;

import android.util.Log;

/**
 * Result of an advert-server request, handed over on the main thread.
 */
public abstract class Fhad_BaseCallBack<T> {

    public abstract void success(T t);

    public void onFailed(Exception e) {
        Log.e("Fhad_BaseCallBack", "request failed: " + e);
    }
}
