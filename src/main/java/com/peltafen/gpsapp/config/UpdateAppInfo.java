/*
 * Holds app update details that SharedCache stores as JSON: whether an update exists, the latest
 * version number and a download link, each field tagged with a JsonIndex number.
 */
package com.peltafen.gpsapp.config;

import com.peltafen.gpsapp.utils.json.JsonIndex;

public class UpdateAppInfo {
    @JsonIndex(index = 1)
    public boolean isUpdate;

    @JsonIndex(index = 2)
    public int lastVersion;

    @JsonIndex(index = 3)
    public String linkDownload;

    public UpdateAppInfo()
    {
        // lastVersion stays 0, and linkDownload starts empty rather than null.
        isUpdate = false;
        linkDownload = "";
    }
}
