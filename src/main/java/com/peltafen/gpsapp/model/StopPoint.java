/*
 * Describes a stop between a start and an end index, with a state byte, a start time and a
 * duration; parseStopPoint reads them as int, int, byte, long, int in PropertyIndex order.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class StopPoint {
    /**
     * Enum constants are single shared instances, so setId changes the id that every user of NONE
     * or NORMAL sees.
     */
    public enum StopPointState {
        NONE(1), NORMAL(2);

        private int id;

        StopPointState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
    @PropertyIndex(index = 0)
    public int startIndex;
    @PropertyIndex(index = 1)
    public int endIndex;
    @PropertyIndex(index = 2)
    public byte stateType;
    @PropertyIndex(index = 3)
    public long startTime;
    @PropertyIndex(index = 4)
    public int duration;

    public static StopPoint parseStopPoint(ExtendedByteBuffer buffer) {
        StopPoint stopPoint = new StopPoint();
        stopPoint.startIndex = buffer.getInt();
        stopPoint.endIndex = buffer.getInt();
        stopPoint.stateType = buffer.getByte();
        stopPoint.startTime = buffer.getLong();
        stopPoint.duration = buffer.getInt();
        return stopPoint;
    }
}
