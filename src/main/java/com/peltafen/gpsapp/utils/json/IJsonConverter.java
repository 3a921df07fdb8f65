/*
 * Contract for objects that can be read from and written as JSON text.
 */
package com.peltafen.gpsapp.utils.json;

public interface IJsonConverter {

    Object toObject(String json);

    String toString();
}
