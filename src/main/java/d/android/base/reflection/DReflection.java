/*
 * Finds and calls public methods by name at run time, matching argument objects to parameter
 * types, and lists the field names of a string resource class. getMethod checks each argument
 * against the boxed form of the parameter type from typeMap, so primitive parameters accept
 * wrapper objects. invoke joins that lookup with the call and wraps every failure in a
 * RuntimeException.
 */
package d.android.base.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DReflection {

    /**
     * Maps each primitive type, and void, to its wrapper class, because Class.isInstance on a
     * primitive type is false for every object.
     */
    protected static Map<Class<?>, Class<?>> typeMap = new HashMap<Class<?>, Class<?>>() {{
        put(int.class, Integer.class);
        put(long.class, Long.class);
        put(double.class, Double.class);
        put(float.class, Float.class);
        put(boolean.class, Boolean.class);
        put(char.class, Character.class);
        put(byte.class, Byte.class);
        put(void.class, Void.class);
        put(short.class, Short.class);
    }};

    public static Class<?> getClassByPrimitive(Class<?> primitiveClass) {
        Class c;
        try {
            c = typeMap.get(primitiveClass);
        }
        catch (Exception e) {
            c = primitiveClass;
        }
        // Non-primitive classes are not in the map and are returned unchanged
        if (c == null) c = primitiveClass;
        return c;
    }

    /**
     * Returns the first public method, inherited ones included, whose name and argument count
     * match and whose parameters accept each argument; it returns null if none fits. A null
     * argument fits any reference parameter but no primitive one. No widening is done: an Integer
     * argument matches an int or Integer parameter but not a long. getMethods returns methods in
     * no fixed order, so which of several fitting overloads wins is not defined.
     */
    public static Method getMethod(Object obj, String method, Object... params)
    {
        Method[] mMethods = obj.getClass().getMethods();
        Method mMethod;
        for (int i = mMethods.length - 1; i >= 0; i--) {
            mMethod = mMethods[i];
            if (mMethod.getName().equals(method)) {
                Class[] mParams = mMethod.getParameterTypes();
                if (mParams.length == params.length) {
                    boolean matched = true;
                    for(int j = 0; j < params.length; j++) {
                        if (params[j] == null) {
                            if (!mParams[j].isPrimitive()) continue;
                            else {
                                matched = false;
                                break;
                            }
                        }
                        // For example, the argument 5 arrives boxed as Integer, and an int
                        // parameter is checked as Integer, so it matches.
                        if (!getClassByPrimitive(mParams[j]).isInstance(params[j])) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) return mMethod;
                }
            }
        }
        return null;
    }

    public static Method getMethod2(Object obj, String method, Class<?> ... parameterTypes) throws Exception
    {
        try {
            return obj.getClass().getMethod(method, parameterTypes);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object invoke(Object obj, String method, Object... params)
    {
        try {
            Method mMethod = DReflection.getMethod(obj, method, params);
            // If no method matched, mMethod is null and the resulting NullPointerException is
            // wrapped like any other failure.
            return mMethod.invoke(obj, params);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object invoke(Object obj, Method method, Object... params)
    {
        try
        {
            return method.invoke(obj, params);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the public field names of the nested class whose name contains "$string" after its
     * first character, or null if there is no such class; if several match, the last one scanned
     * wins.
     */
    public static String[] getResStringNames(Class<?> Rclass)
    {
        String[] res = null;
        Class<?>[] classes = Rclass.getClasses();
        for (int i = 0; i < classes.length; i++) {
            if (classes[i].getName().indexOf("$string") > 0) {
                Field[] fields = classes[i].getFields();
                res = new String[fields.length];
                for (int j = 0; j < fields.length; j++) {
                    res[j] = fields[j].getName();
                }
            }
        }
        return res;
    }
}
