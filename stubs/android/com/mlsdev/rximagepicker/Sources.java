/*
 * Stand-in for the RxImagePicker library (com.mlsdev.rximagepicker), which is not served here.
 * Only what the app calls; written from the app's callers.
 */
package com.mlsdev.rximagepicker;

/**
 * Where the picture comes from.
 */
public enum Sources {
    CAMERA, GALLERY
}
