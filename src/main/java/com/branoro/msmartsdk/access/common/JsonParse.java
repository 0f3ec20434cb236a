/*
 * Maps org.json objects onto Java objects by reflection, and copies an object's fields into an
 * Android Bundle. The object parser creates the target, then walks its declared fields, matching
 * each by name to a JSON key; nested objects recurse into the same method, and arrays go through
 * the list parser, which calls the object parser for each element. The object being filled is
 * passed down as homeClassObj so that inner-class values, whose names contain "$", are built with
 * it as their enclosing instance. getBundleFromObj works in the other direction, keyed by field
 * name, and does not recurse.
 */
package com.branoro.msmartsdk.access.common;

import android.os.Bundle;
import android.os.Parcelable;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

    public static final String TAG = "JsonParse";

    @SuppressWarnings("unchecked")
    public static <T> T parse(JSONObject jsonObj, Class<T> cla, T homeClassObj) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException, JSONException {

        T rstObj = null;

        // A "$" in the binary name marks a nested class; the text before the last "$" is the
        // enclosing class name, e.g. "a.B$C" gives "a.B".
        int lastIndexOf = cla.getName().toString().lastIndexOf("$");

        if (lastIndexOf != -1) {

            Constructor<?>[] declaredConstructor = cla.getDeclaredConstructors();

            // The first declared constructor is called with exactly one argument, the enclosing
            // instance, so the target must be an inner (non-static) class whose constructor takes
            // only that.
            Constructor<?> constructor = declaredConstructor[0];

            constructor.setAccessible(true);

            String parentName = cla.getName().toString().substring(0, lastIndexOf);

            Object paramObj;

            // homeClassObj is reused only when its class is exactly the enclosing class; otherwise
            // a fresh enclosing instance is made through that class's no-arg constructor and
            // shares no state with the object being parsed.
            if (null == homeClassObj || !homeClassObj.getClass().getName().toString().equals(parentName)) {

                Class<?> parentCla = Class.forName(parentName);
                paramObj = parentCla.newInstance();

            } else {
                paramObj = homeClassObj;

            }
            Object newInstance = constructor.newInstance(paramObj);
            rstObj = (T) newInstance;

        } else {

            // Top-level targets need an accessible no-arg constructor.
            rstObj = cla.newInstance();

        }

        // Only fields declared on this class are filled, not inherited ones; a field with no
        // matching key keeps its initial value.
        Field[] declaredFields = cla.getDeclaredFields();
        Object fillData = null;
        for (Field field : declaredFields) {

            fillData = null;

            String fieldName = field.getName();
            Class fieldClass = field.getType();
            ParameterizedType type;
            Type genericType = field.getGenericType();
            Class genericClass = null;
            // For a List<X> field the single type argument X becomes the element class for the
            // array parser; it must be a plain class, since it is cast to Class.
            if (genericType instanceof ParameterizedType) {
                type = (ParameterizedType) genericType;
                Type[] actualTypeArguments = type.getActualTypeArguments();
                if (null != actualTypeArguments && actualTypeArguments.length == 1) {
                    genericClass = (Class) actualTypeArguments[0];
                }

            }

            if (jsonObj.has(fieldName) && !jsonObj.isNull(fieldName)) {

                // Dispatch is by the first character of the value's text. A JSON null leaves the
                // field unset.
                String sonStr = jsonObj.get(fieldName).toString();

                if (sonStr.startsWith("{")) {
                    // rstObj is passed as the enclosing candidate, so an inner-class value gets
                    // the object now being filled as its outer instance.
                    fillData = parse(jsonObj.getJSONObject(fieldName), fieldClass, rstObj);
                } else if (sonStr.startsWith("[")) {
                    // An empty JSON array makes the list parser return null, so the field keeps
                    // its old value rather than getting an empty list.
                    fillData = parse(jsonObj.getJSONArray(fieldName), genericClass, rstObj);
                } else {
                    // Scalars are parsed from the value's text by the field's declared type;
                    // malformed text such as "1.5" for an int field throws NumberFormatException
                    // out of parse, and any text other than "true" (ignoring case) gives false for
                    // a boolean.
                    if (fieldClass == String.class) {
                        fillData = sonStr;
                    } else if (fieldClass == int.class || fieldClass == Integer.class) {
                        fillData = Integer.parseInt(sonStr);
                    } else if (fieldClass == float.class || fieldClass == Float.class) {
                        fillData = Float.parseFloat(sonStr);
                    } else if (fieldClass == double.class || fieldClass == Double.class) {
                        fillData = Double.parseDouble(sonStr);
                    } else if (fieldClass == boolean.class || fieldClass == Boolean.class) {
                        fillData = Boolean.parseBoolean(sonStr);
                    } else if (fieldClass == long.class || fieldClass == Long.class) {
                        fillData = Long.parseLong(sonStr);
                    } else if (fieldClass == BigDecimal.class) {
                        fillData = new BigDecimal(sonStr);
                    } else if (fieldClass == BigInteger.class) {
                        fillData = new BigInteger(sonStr);
                    } else {
                        // Other types, such as short or char, are only logged and the field is
                        // left unset.
                        LogUtils.e(TAG, "no support classType : " + fieldClass);
                    }
                }

                if (null != fillData) {
                    field.setAccessible(true);
                    field.set(rstObj, fillData);
                }

            }

        }

        return rstObj;
    }

    public static <T> List<T> parse(JSONArray jsonArray, Class<T> cla, T homeClassObj) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException, JSONException {
        List<T> list = null;
        // Returns null, not an empty list, for a null or empty array; every element must be a JSON
        // object or getJSONObject throws.
        if (null != jsonArray && jsonArray.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                T t = parse(jsonArray.getJSONObject(i), cla, homeClassObj);
                if (null != t) {
                    list.add(t);
                }
            }
        }

        return list;
    }

    /**
     * Copies every declared field, static ones included, by its current runtime value; null values
     * fall to the last branch and are only logged. Returns null for null input, and a partly
     * filled Bundle if a field read throws IllegalAccessException.
     */
    public static <T> Bundle getBundleFromObj(T t) {

        Bundle bundle = null;

        if (null != t) {

            try {

                bundle = new Bundle();

                Class<?> cla = t.getClass();

                Field[] fields = cla.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    String fieldName = field.getName();
                    Object fillData = field.get(t);

                    // The wrapper checks must stay ahead of the Serializable branch, because
                    // String, Integer and the other wrappers are all Serializable and would
                    // otherwise be stored with putSerializable.
                    if (fillData instanceof String) {
                        bundle.putString(fieldName, fillData.toString());
                    } else if (fillData instanceof Integer) {
                        bundle.putInt(fieldName, Integer.parseInt(fillData.toString()));
                    } else if (fillData instanceof Float) {
                        bundle.putFloat(fieldName, Float.parseFloat(fillData.toString()));
                    } else if (fillData instanceof Double) {
                        bundle.putDouble(fieldName, Double.parseDouble(fillData.toString()));
                    } else if (fillData instanceof Boolean) {
                        bundle.putBoolean(fieldName, Boolean.parseBoolean(fillData.toString()));
                    } else if (fillData instanceof Long) {
                        bundle.putLong(fieldName, Long.parseLong(fillData.toString()));
                    } else if (fillData instanceof Serializable) {
                        bundle.putSerializable(fieldName, (Serializable) fillData);
                    } else if (fillData instanceof Parcelable) {
                        bundle.putParcelable(fieldName, (Parcelable) fillData);
                    } else {
                        LogUtils.e(TAG, "no support classType : " + fillData);
                    }
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return bundle;

    }
}
