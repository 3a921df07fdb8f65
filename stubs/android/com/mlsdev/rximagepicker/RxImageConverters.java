/*
 * Stand-in for the RxImagePicker library (com.mlsdev.rximagepicker), which is not served here.
 * Only what the app calls; written from the app's callers.
 */
package com.mlsdev.rximagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxImageConverters {

    /**
     * Reads the picture behind uri through the content resolver and decodes it. A picture that
     * cannot be read or decoded ends the observable with an error.
     */
    public static Observable<Bitmap> uriToBitmap(final Context context, final Uri uri) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        });
    }
}
