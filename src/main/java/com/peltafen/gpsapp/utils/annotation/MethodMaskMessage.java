/*
 * Runtime-retained method annotation tying a method to a BAMessageType, so the type can be read
 * through reflection.
 */
package com.peltafen.gpsapp.utils.annotation;

import com.peltafen.gpsapp.protocol.tcp.BAMessageType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gắn loại message cho hàm
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodMaskMessage {
    // Has no default, so every use must name a type.
    BAMessageType index();
}
