/*
 * Stand-in for the RxImagePicker library (com.mlsdev.rximagepicker), which is not served here.
 * Only what the app calls; written from the app's callers.
 */
package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Asks the system for a picture from the camera or the gallery. Subscribing starts HiddenActivity,
 * which sends the request and hands back the Uri of the picture; the observable then emits that
 * Uri and completes, or completes empty when the user cancels.
 */
public class RxImagePicker {

    // The subscription waiting for HiddenActivity's answer; a newer request replaces it.
    private static ObservableEmitter<Uri> sPending;

    private final Context mContext;

    private RxImagePicker(Context context) {
        mContext = context;
    }

    public static RxImagePicker with(Context context) {
        return new RxImagePicker(context);
    }

    public Observable<Uri> requestImage(final Sources source) {
        return Observable.create(new ObservableOnSubscribe<Uri>() {
            @Override
            public void subscribe(ObservableEmitter<Uri> emitter) {
                sPending = emitter;
                Intent intent = new Intent(mContext, HiddenActivity.class);
                intent.putExtra(HiddenActivity.EXTRA_SOURCE, source);
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Called by HiddenActivity with the picked Uri, or null when nothing was picked.
     */
    static void onImagePicked(Uri uri) {
        ObservableEmitter<Uri> emitter = sPending;
        sPending = null;
        if (emitter == null) {
            return;
        }
        if (uri != null) {
            emitter.onNext(uri);
        }
        emitter.onComplete();
    }
}
