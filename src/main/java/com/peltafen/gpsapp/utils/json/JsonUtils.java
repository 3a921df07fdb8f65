/*
 * Converts objects to and from flat JSON objects by reflection over a class's own declared fields,
 * leaving out inherited ones. Only primitive fields, fields that a String can be assigned to, and
 * SparseIntArray fields are handled. A SparseIntArray becomes an array of {"keyAt", "valueAt"}
 * objects. When useJsonIndex is true, only fields carrying @JsonIndex take part, and a non-empty
 * property value replaces the field name as the key. Both decoders run the same per-field loop:
 * one builds a new instance through the no-argument constructor, the other fills an object it is
 * given.
 */
package com.peltafen.gpsapp.utils.json;

import android.util.SparseIntArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Build json string from object
     *
     * @param object <T> data need to encode (use all declared fields)
     * @return json string
     */
    public static <T> String convertObject2Json(T object) {
        // Passes false, so every declared field is considered, annotated or not.
        return convertObject2Json(object, false);
    }

    /**
     * Build json string from object
     *
     * @param object            <T> data need to encode
     * @param useJsonIndex @JsonIndex or use all declared fields
     * @return json string
     */
    public static <T> String convertObject2Json(T object, boolean useJsonIndex) {

        // A null object yields null rather than "{}".
        if (object == null) {
            return null;
        }

        Class objectClass = object.getClass();
        // Includes private and static fields of this exact class but none from superclasses.
        Field[] fields = objectClass.getDeclaredFields();

        JSONObject jsonObject = new JSONObject();

        for (Field field : fields) {
            JsonIndex jsonIndexAnnotation = null;

            if (useJsonIndex) {
                jsonIndexAnnotation = field.getAnnotation(JsonIndex.class);
                if (jsonIndexAnnotation == null) {
                    // In indexed mode, fields without the annotation are left out entirely.
                    continue;
                }
            }

            Class<?> fieldClass = field.getType();

            if (fieldClass.isInterface() || fieldClass.isLocalClass()) {
                continue;
            }

            // Needed so private fields can be read.
            field.setAccessible(true);

            // An IllegalAccessException or JSONException drops only this field and the loop goes
            // on. For example, JSONObject refuses a NaN or infinite double.
            try {
                Object value = field.get(object);

                // Null values are omitted, so the key is absent rather than JSON null.
                if (value == null) {
                    continue;
                }

                String key = field.getName();

                // For example, @JsonIndex(property = "lat") on a field named latitude writes the
                // key "lat", while an empty property keeps "latitude".
                if (jsonIndexAnnotation != null && !(jsonIndexAnnotation.property().isEmpty())) {
                    key = jsonIndexAnnotation.property();
                }

                // Primitive values arrive boxed from field.get and are stored as Integer, Double
                // and so on. isAssignableFrom(String.class) is also true for Object and
                // CharSequence fields, whose value is put as it is. Any other type, such as a List
                // or a nested object, matches neither branch and is not written.
                if (fieldClass.isPrimitive() || fieldClass.isAssignableFrom(String.class)) {
                    jsonObject.put(key, value);
                } else if (fieldClass.isAssignableFrom(SparseIntArray.class)) {
                    // A SparseIntArray mapping 3 to 7 becomes [{"keyAt":3,"valueAt":7}], with one
                    // entry per index, in index order.
                    JSONArray jsonArray = new JSONArray();
                    SparseIntArray sparseIntArray = (SparseIntArray) value;
                    for (int i = 0; i < sparseIntArray.size(); i++) {
                        JSONObject sparseIntObject = new JSONObject();
                        sparseIntObject.put("keyAt", sparseIntArray.keyAt(i));
                        sparseIntObject.put("valueAt", sparseIntArray.valueAt(i));
                        jsonArray.put(sparseIntObject);
                    }
                    jsonObject.put(key, jsonArray);
                }

            } catch (IllegalAccessException | JSONException e) {
            }
        }

        return jsonObject.toString();
    }

    /**
     * Build object from json string
     *
     * @param objectClass <T> class need to decode (create new instance)
     * @param json        string
     * @param <T>         object type
     * @return <T> object
     */
    public static <T> T convertJson2Object(Class<T> objectClass, String json) {
        // Passes false, so every declared field is considered.
        return convertJson2Object(objectClass, json, false);
    }

    /**
     * Build object from json string
     *
     * @param objectClass       <T> class need to decode (create new instance)
     * @param json              string
     * @param useJsonIndex @JsonIndex or use all declared fields
     * @param <T>               object type
     * @return <T> object
     */
    public static <T> T convertJson2Object(Class<T> objectClass, String json, boolean useJsonIndex) {

        // Either argument being null yields null without creating an instance.
        if (objectClass == null || json == null) {
            return null;
        }

        T object;

        try {
            // Requires an accessible no-argument constructor. Abstract classes or classes without
            // one yield null.
            object = objectClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            return null;
        }

        try {
            // Malformed JSON text throws here and is caught at the end, so the whole decode
            // returns null, unlike per-field errors.
            JSONObject jsonObject = new JSONObject(json);
            Field[] fields = objectClass.getDeclaredFields();

            for (Field field : fields) {
                JsonIndex jsonIndexAnnotation = null;
                if (useJsonIndex) {
                    jsonIndexAnnotation = field.getAnnotation(JsonIndex.class);
                    if (jsonIndexAnnotation == null) {
                        continue;
                    }
                }

                Class<?> fieldClass = field.getType();
                field.setAccessible(true);

                // Besides the reason noted below, Field.set on a final field throws
                // IllegalAccessException. The inner catch does not take that exception, so it
                // would abort the whole decode with null.
                if (fieldClass.isInterface() || fieldClass.isLocalClass() || Modifier.isFinal(field.getModifiers())) {
                    // skip interface and local types, and final fields
                    continue;
                }

                // A missing key (get throws JSONException) or a value that does not fit the field
                // (IllegalArgumentException from set) leaves that field at its constructor
                // default.
                try {
                    String key = field.getName();

                    if (jsonIndexAnnotation != null && !(jsonIndexAnnotation.property().isEmpty())) {
                        key = jsonIndexAnnotation.property();
                    }

                    if (fieldClass.isPrimitive() || fieldClass.isAssignableFrom(String.class)) {
                        // Field.set only unboxes and then widens. For example, an Integer from the
                        // JSON fits a long or double field, but a Double cannot go into an int
                        // field and throws IllegalArgumentException.
                        field.set(object, jsonObject.get(key));
                    } else if (fieldClass.isAssignableFrom(SparseIntArray.class)) {
                        // getInt also accepts numeric strings, so {"keyAt":"3","valueAt":"7"}
                        // still gives 3 mapped to 7.
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        SparseIntArray sparseIntArray = new SparseIntArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject sparseIntObject = jsonArray.getJSONObject(i);
                            sparseIntArray.put(sparseIntObject.getInt("keyAt"), sparseIntObject.getInt("valueAt"));
                        }
                        field.set(object, sparseIntArray);
                    }
                } catch (JSONException | IllegalArgumentException e) {
                }
            }
            return object;
        } catch (IllegalAccessException | JSONException e) {
            // Any partly filled instance is discarded.
            return null;
        }
    }

    /**
     * Fill existing object from json string
     *
     * @param object            <T> object to fill
     * @param json              string
     * @param useJsonIndex @JsonIndex or use all declared fields
     * @param <T>               object type
     * @return <T> object
     */
    public static <T> T convertJson2Object(T object, String json, boolean useJsonIndex) {

        // Unlike the Class overload, this writes into the caller's object. Keys absent from the
        // JSON leave the existing values untouched, which allows partial updates.
        if (object == null || json == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Uses the runtime class, so a subclass instance is filled only through the subclass's
            // own declared fields.
            Field[] fields = object.getClass().getDeclaredFields();

            for (Field field : fields) {
                JsonIndex jsonIndexAnnotation = null;
                if (useJsonIndex) {
                    jsonIndexAnnotation = field.getAnnotation(JsonIndex.class);
                    if (jsonIndexAnnotation == null) {
                        continue;
                    }
                }

                Class<?> fieldClass = field.getType();
                field.setAccessible(true);

                if (fieldClass.isInterface() || fieldClass.isLocalClass() || Modifier.isFinal(field.getModifiers())) {
                    // skip interface and local types, and final fields
                    continue;
                }

                try {
                    String key = field.getName();

                    if (jsonIndexAnnotation != null && !(jsonIndexAnnotation.property().isEmpty())) {
                        key = jsonIndexAnnotation.property();
                    }

                    if (fieldClass.isPrimitive() || fieldClass.isAssignableFrom(String.class)) {
                        field.set(object, jsonObject.get(key));
                    } else if (fieldClass.isAssignableFrom(SparseIntArray.class)) {
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        SparseIntArray sparseIntArray = new SparseIntArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject sparseIntObject = jsonArray.getJSONObject(i);
                            sparseIntArray.put(sparseIntObject.getInt("keyAt"), sparseIntObject.getInt("valueAt"));
                        }
                        field.set(object, sparseIntArray);
                    }
                } catch (JSONException | IllegalArgumentException e) {
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            // Fields assigned before an IllegalAccessException stay changed on the passed object
            // even though null is returned. A parse failure at the start changes nothing.
            return null;
        }

        return object;
    }
}
