package com.ixlelor.bluecollarloan.tools;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public final class ObjectUtil {
    /**
     * 判断Field 的类型是否是基本类型
     */

    public static boolean isPrimitiveField(Field field) {
        // Compares the name of the field's type against the primitive keywords.
        String[] s = new String[]{"int", "char", "boolean", "long", "double", "float", "byte","short"};
        String typeName = field.getType().getName();
        int i = 0;
        for (; i < s.length; i++)
            if (typeName.equals(s[i])) {
                break;
            }
        if (i < s.length) {
            return true;
        }
        return false;
    }

    /**
     * <p>Checks if a Object is empty ("" or null).</p>
     *
     * @param str the Object to check, may be null
     * @return <code>true</code> if the Object is empty or null
     */
    public static boolean isEmpty(final Object str) {
        // Strings, collections, maps and JSON arrays are empty only at length or size 0, so " " is
        // not empty.
        if (str == null)
            return true;
        boolean result;
        if(str instanceof CharSequence){
            result = (((CharSequence) str).length() == 0);
        }else if(str instanceof Collection){
            result = ((Collection) str).isEmpty();
        }else if(str instanceof Map){
            result = ((Map) str).isEmpty();
        }else if(str instanceof Set){
            result = ((Set) str).isEmpty();
        }else if(str instanceof JSONArray){
            result = ((JSONArray) str).length() == 0;
        }else if(str instanceof Object[]){
            Object[] arr = (Object[]) str;
            if(arr.length == 0){
                return true;
            }else{
                for (int i = 0; i < arr.length; i++) {
                    if(!isEmpty(arr[i])){
                        return false;
                    }
                }
                return true;
            }
        }else {
            result = false;
        }
        return result;
    }
}
