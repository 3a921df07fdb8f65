/*
 * Marker interface that declares no methods.
 */
package com.peltafen.gpsapp.model;

public interface ILogFile {
}
