package com.peltafen.gpsapp.utils.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because JsonUtils reads this annotation through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonIndex {
    public int index() default 0;

    /**
     * Explicit property name that can be used in serialized form. Defaults to field name if empty
     */
    public String property() default "";

}
