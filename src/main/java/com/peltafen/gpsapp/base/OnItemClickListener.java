/*
 * Callback that receives the clicked ImageCamera item.
 */
package com.peltafen.gpsapp.base;

import com.peltafen.gpsapp.model.ImageCamera;

public interface OnItemClickListener {
    void onItemClick(ImageCamera imageCamera);
}
