package com.peltafen.gpsapp.widget.image;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Image view that loads its picture through Picasso, from an asset URI
 * ("file:///android_asset/..."), a plain file path or an http URL.
 */
public class RecyclingImageView extends AppCompatImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A string without a scheme is a file path; Picasso only reads files given as a File or a
     * "file:" URI, so the path is handed over as a File.
     */
    public void setImageReview(String uri) {
        if (Uri.parse(uri).getScheme() == null) {
            Picasso.get().load(new File(uri)).into(this);
        } else {
            Picasso.get().load(uri).into(this);
        }
    }

    /**
     * Cancels a load still running for this view first, so that it cannot replace the resource
     * when it finishes later.
     */
    public void setImageRes(@DrawableRes int resId) {
        Picasso.get().cancelRequest(this);
        setImageResource(resId);
    }
}
