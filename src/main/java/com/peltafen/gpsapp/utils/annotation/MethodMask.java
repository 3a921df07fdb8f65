package com.peltafen.gpsapp.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Đặt tên cho các hàm tác vụ
 *
 * <p>
 * Chẳng hạn ta đặt tên là <b>startDevice</b>
 * vì đây là tính năng bật thiết bị lên.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodMask {
    // Kept at runtime so reflection can read the name. Only methods can carry it.
    String value();
}
