/*
 * Turns org.json objects into instances of a given class by reflection, and also copies an
 * object's fields into an Android Bundle and a JSON string's top-level keys into a map. Object
 * parsing creates the target, then reads the same-named key for each declared field, converts the
 * value by the field's type, and recurses into nested objects and arrays. The array overload calls
 * the object overload for each element. For a non-static nested class, the outer-object candidate
 * is passed down, so recursion hands over the object being filled.
 */
package com.branoro.msmartsdk.b2blibs.common.http;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

    public static final String TAG = "JsonParse";

    /**
     * @param json           json数据
     * @param clazz          目标class类型
     * @param instantiateObj 如果是内部类,需要传入具体的外部类对象实例,取值可 以传目标对象生成实例,也可以传其外部类对象实
     *                       例
     * @return 目标类对象(未支持含有多个字段非基本类型的内部类的赋值)
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws JSONException
     * @throws ClassNotFoundException
     */
    public static <T> T parse(JSONObject json, Class<T> clazz, T instantiateObj) throws ClassNotFoundException,
                                                                                    IllegalAccessException,
                                                                                    InstantiationException,
                                                                                    InvocationTargetException, JSONException {
        T model = null;
        // Binary names of nested classes use "$", so for "a.Outer$Inner" the index splits off
        // "a.Outer" as the outer class name; a top-level class gives -1 and is built with its
        // no-argument constructor.
        int separateIndex = clazz.getName().lastIndexOf("$");
        if (separateIndex != -1) {// 内部类构造初始化
            // Only the first declared constructor is used, and it is called with the outer object
            // as its one argument.
            Constructor myConstructor = clazz.getDeclaredConstructors()[0];
            myConstructor.setAccessible(true);
            String mOuterClassName = clazz.getName().substring(0, separateIndex);
            Object outerClass = null;
            // 父类对象已经传入,直接赋值即可
            if (instantiateObj != null && instantiateObj.getClass().getName().equals(mOuterClassName)) {
                outerClass = instantiateObj;
            } else {
                outerClass = Class.forName(mOuterClassName).newInstance();
            }
            // 实例化
            model = (T) myConstructor.newInstance(outerClass);
        } else {
            // 实例化
            model = clazz.newInstance();
        }

        // Only fields declared by clazz itself are visited, so superclass fields are never filled
        // from the JSON.
        Field[] fs = clazz.getDeclaredFields();
        for (Field f : fs) {
            String name = f.getName();
            Class classType = f.getType();
            Class listGenericType = null;
            Type genericType = f.getGenericType();
            // For a field such as List<Item> the single type argument, Item, becomes the element
            // class for array values; zero or several type arguments leave it null.
            if (genericType instanceof ParameterizedType) { // 如果是泛型参数的类型
                Type[] types = ((ParameterizedType) genericType).getActualTypeArguments();
                if (types != null && types.length == 1) {
                    listGenericType = (Class) types[0];
                }
            }
            Object value = null;
            // Missing or null keys leave the field at whatever value construction gave it.
            if (json.has(name) && !json.isNull(name)) {

                // Every value is reduced to its string form and reparsed: a JSON number 5 gives
                // "5" and then 5 for an int field, while 3.5 for an int field makes
                // Integer.parseInt throw NumberFormatException; a String field receives nested
                // objects or arrays as their JSON text.
                String typeName = json.get(name).toString();
                if (classType == String.class) {
                    value = typeName;
                } else if (classType == int.class || classType == Integer.class) {
                    value = Integer.parseInt(typeName);
                } else if (classType == float.class || classType == Float.class) {
                    value = Float.parseFloat(typeName);
                } else if (classType == double.class || classType == Double.class) {
                    value = Double.parseDouble(typeName);
                } else if (classType == boolean.class || classType == Boolean.class) {
                    // Boolean.parseBoolean yields true only for "true" in any case; other text,
                    // such as "1", becomes false.
                    value = Boolean.parseBoolean(typeName);
                } else if (classType == long.class || classType == Long.class) {
                    value = Long.parseLong(typeName);
                } else if (classType == BigDecimal.class) {
                    value = new BigDecimal(typeName);
                } else if (classType == BigInteger.class) {
                    value = new BigInteger(typeName);
                } else {// 包括list
                    // The first character of the string form chooses the branch: "{" recurses with
                    // the current model as outer-object candidate, "[" parses into a list of the
                    // field's type argument, and anything else is only logged.
                    if (typeName.startsWith("{")) {// 自定义对象类型
                        value = parse(json.getJSONObject(name), classType, model);

                    } else if (typeName.startsWith("[")) {// 集合类型
                        value = parse(json.getJSONArray(name), listGenericType, model);

                    } else {
                        LogUtils.e(TAG, "no support classType : " + classType);
                    }

                }
                // Skipping null keeps the constructed value, which also covers an empty JSON
                // array, since the array overload returns null for it.
                if (null != value) {

                    f.setAccessible(true);// 如内部类叠加,将内部类泛型字段暴露
                    f.set(model, value);
                }

            }
        }
        return model;
    }

    /**
     * @param json           json数据
     * @param clazz          目标class类型
     * @param instantiateObj 如果是内部类,需要传入具体的外部类对象实例,取值可 以传目标对象生成实例,也可以传其外部类对象实
     *                 例
     * @return 目标类对象集合
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws JSONException
     * @throws ClassNotFoundException
     */
    public static <T> List<T> parse(JSONArray json, Class<T> clazz, T instantiateObj) throws ClassNotFoundException,
                                                                                         IllegalAccessException,
                                                                                         InstantiationException,
                                                                                         InvocationTargetException,
                                                                                         JSONException {
        List<T> list = null;
        // A null or empty array yields null rather than an empty list.
        if (json != null && json.length() > 0) {
            list = new ArrayList<>();

            for (int i = 0; i < json.length(); i++) {
                // Every element must be a JSON object, since getJSONObject throws for others; all
                // elements get the same outer-object candidate.
                T model = parse(json.getJSONObject(i), clazz, instantiateObj);
                if (null != model) {
                    list.add(model);
                }
            }
        }

        return list;
    }

    /**
     * @see 将对象成员变量封装成Bundle
     */
    public static <T> Bundle getBundleFromObj(T obj) {
        // A null argument returns null; otherwise each declared field, static ones included, is
        // stored if its value fits a type below.
        Bundle bundle = null;
        if (obj != null) {
            try {
                bundle = new Bundle();
                Class cls = obj.getClass();
                Field[] fields = cls.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    String fieldName = field.getName();
                    Object fieldObj = field.get(obj);
                    // Boxed types are tested before Serializable because String, Integer and the
                    // rest are Serializable too; Parcelable is reached only for values that are
                    // not Serializable, and null field values fall through to the log.
                    if (fieldObj instanceof String) {
                        bundle.putString(fieldName, fieldObj.toString());
                    } else if (fieldObj instanceof Integer) {
                        bundle.putInt(fieldName, Integer.parseInt(fieldObj.toString()));
                    } else if (fieldObj instanceof Float) {
                        bundle.putFloat(fieldName, Float.parseFloat(fieldObj.toString()));
                    } else if (fieldObj instanceof Double) {
                        bundle.putDouble(fieldName, Double.parseDouble(fieldObj.toString()));
                    } else if (fieldObj instanceof Boolean) {
                        bundle.putBoolean(fieldName, Boolean.parseBoolean(fieldObj.toString()));
                    } else if (fieldObj instanceof Long) {
                        bundle.putLong(fieldName, Long.parseLong(fieldObj.toString()));
                    } else if (fieldObj instanceof Serializable) {
                        bundle.putSerializable(fieldName, (Serializable) fieldObj);
                    } else if (fieldObj instanceof Parcelable) {
                        bundle.putParcelable(fieldName, (Parcelable) fieldObj);
                    } else {
                        LogUtils.e(TAG, "no support classType : " + fieldObj);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    public static Map<String, Object> convertJsonToMap(String json) {
        Map map = null;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator iterator = jsonObject.keys();
            map = new HashMap();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Only top-level keys are copied, with values as JSONObject.get returns them, so
                // nested objects stay JSONObject or JSONArray and JSON null stays JSONObject.NULL.
                map.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON yields null, as empty input does, so null cannot tell the two apart.
            map = null;
        }

        return map;
    }
}
