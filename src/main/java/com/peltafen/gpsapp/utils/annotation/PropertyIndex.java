package com.peltafen.gpsapp.utils.annotation;

import android.renderscript.Element;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation đặt chỉ mục thuộc tính
 * Dùng để đặt chỉ mục cho các thuộc tính của message gửi lên,
 * và khi cần serialize dữ liệu thì sẽ serialize byte theo thứ
 * tự chỉ mục
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PropertyIndex {
    // Chỉ mục
    int index() default 0;

    // Độ dài cho trường của trường <List>
    Element.DataType sizeList() default Element.DataType.UNSIGNED_16;
}
