/*
 * Static string helpers: emptiness tests, null-to-empty conversion, joining values with
 * separators, parsing delimited key/value text into a map, and cutting text out between two
 * markers. The three reflection methods read an object's declared fields in the order reflection
 * returns them. They cast each value to String and append it. They stop at the first field whose
 * name equals the given flag, so fields after it are never read.
 */
package com.nnk.utils.http.utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class StringUtil {
	
	/**
	 * Written by transitionProtocol in place of any entry that is null, empty or the literal text
	 * "null".
	 */
	private static final String EMPTY_FIELD = "NA";

	/**
	 * Throws even if reached through reflection, so the class is never instantiated.
	 */
	private StringUtil() { throw new AssertionError(); }
	
    /**
     * A null array counts as empty, but calling with no arguments returns false; for example
     * isAnyEmpty("a", "") returns true because of the second argument.
     */
    public static boolean isAnyEmpty(String...args){
    	if(args == null){
    		return true;
    	}
    	for(String s : args){
    		if(s == null || "".equals(s)){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Only null and "" count as empty; a string of spaces such as " " does not.
     */
    public static boolean isEmpty(String str){
    	if(str == null || "".equals(str)){
    		return true;
    	}
    	return false;
    }
    
    public static boolean isNotEmpty(String str){
    	return !isEmpty(str);
    }
    
    public static String toString(String str) {    	
    	return str == null ? "" : str;
    }
    
    /**
     * Every argument is followed by "|", the last one included, so ("a", "b") gives "a|b|"; a null
     * argument is appended as "null".
     */
    public static String getAppendString(String...args){
    	StringBuilder sb = new StringBuilder();
    	
    	for(String arg : args){
    		sb.append(arg).append("|");
    	}
    	return sb.toString();
    }
    
    /**
     * Both separators are regular expressions for String.split. Each pair is split at its first
     * valuesplit only, so "a=1=2" maps "a" to "1=2", and a pair without a separator maps to "". A
     * repeated key keeps the last value, and empty data yields one entry mapping "" to "".
     */
    public static Map<String, String> KeyValueToMap(String data, String keysplit, String valuesplit){
    	Map<String, String> map = new HashMap<>();
    	
    	String[] keyValues = data.split(keysplit);
    	for(String keyValue : keyValues){
    		String[] contents = keyValue.split(valuesplit, 2);
    		map.put(contents[0], contents.length > 1 ? contents[1] : "");
    	}
    	return map;
    }
	
    /**
     * Returns the text strictly between the first begin marker and the next end marker after it:
     * with src "x[ab]y", begin "[" and end "]", begin_index is 1+1=2, end_index is 4, and the
     * result is "ab".
     */
    public static String subString(String src, String begin, String end){
    	int begin_index = src.indexOf(begin);
    	begin_index += begin.length();
    	
    	int end_index = src.indexOf(end, begin_index);
    	return src.substring(begin_index, end_index);
    }
    
    /**
     * Keeps the begin marker but not the end marker: "x[ab]y" with "[" and "]" gives "[ab".
     */
    public static String subStringByStrBefore(String src, String begin, String end){
    	int begin_index = src.indexOf(begin);
    	
    	int end_index = src.indexOf(end, begin_index + begin.length());
    	return src.substring(begin_index, end_index);
    }
    
    /**
     * Keeps both markers: "x[ab]y" with "[" and "]" gives "[ab]".
     */
    public static String subStringByStrAfter(String src, String begin, String end){
    	int begin_index = src.indexOf(begin);
    	
    	int end_index = src.indexOf(end, begin_index + begin.length());
    	end_index += end.length();
    	return src.substring(begin_index, end_index);
    }
    
	/**
	 * Joins the entries with single spaces and no trailing space; for example {"a", null, "b"}
	 * gives "a NA b", and an empty array gives "".
	 */
	public static String transitionProtocol(String[] contents) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < contents.length; i++) {
			String field = contents[i];
			if (StringUtil.isEmpty(field) || "null".equals(field)) {
				field = EMPTY_FIELD;
			}

			if (i == contents.length - 1) {
				builder.append(field);
			} else {
				builder.append(field).append(" ");
			}
		}

		return builder.toString();
	}

    /**
     * Appends each field's name directly followed by its value, with no separator. The flag field
     * and every field after it are left out. A field that does not hold a String makes the cast
     * throw ClassCastException, which is not caught here.
     */
    public static String getAppendStr(Object obj, String flag){
    	StringBuilder sb = new StringBuilder();
    	
    	Field[] fields = obj.getClass().getDeclaredFields();
    	for(Field f : fields){
    		try {
				f.setAccessible(true);   
				String name = f.getName();     //取出每个属性的名字   
				String value = (String)f.get(obj); //取出每个属性的值   
				if(!name.equals(flag)){
					sb.append(name).append(value);	
				} else {
					break;
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}    		
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Same walk as getAppendStr, but appends only the values, each one followed by split, the last
     * one included.
     */
    public static String getAppendStrByValue(Object obj, String flag, String split){
    	StringBuilder sb = new StringBuilder();
    	
    	Field[] fields = obj.getClass().getDeclaredFields();
    	for(Field f : fields){
    		try {
				f.setAccessible(true);   
				String name = f.getName();     //取出每个属性的名字   
				String value = (String)f.get(obj); //取出每个属性的值   
				if(!name.equals(flag)){
					sb.append(value).append(split);	
				} else {
					break;
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}    		
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Same walk, appending name, split1, value, split2 for each field, so two fields give
     * "a=1&b=2&" with "=" and "&".
     */
    public static String getAppendStrByKeyValue(Object obj, String flag, String split1, String split2){
    	StringBuilder sb = new StringBuilder();
    	
    	Field[] fields = obj.getClass().getDeclaredFields();
    	for(Field f : fields){
    		try {
				f.setAccessible(true);   
				String name = f.getName();     //取出每个属性的名字   
				String value = (String)f.get(obj); //取出每个属性的值   
				if(!name.equals(flag)){
					sb.append(name).append(split1).append(value).append(split2);	
				} else {
					break;
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}    		
    	}
    	
    	return sb.toString();
    }

}
