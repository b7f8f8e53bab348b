/*
 * Loads a class from a package and a simple name, keeps it only if it is assignable to a given
 * base type, and creates instances through the no-argument constructor. Both methods log and
 * return null instead of throwing for the exceptions they catch.
 */
package com.altero.pugpigbolt.util;

import com.altero.pugpigbolt.App;

public class ClassUtils
{
    /**
     * Example: ("Foo", "com.x", Base.class) loads com.x.Foo, and returns null if that class is not
     * found or is not a subtype of Base.
     */
    public static Class classFromName(String className, String packageNamespace, Class baseClass)
    {
        Class<?> returnClass = null;
        String classFullName;

        try
        {
            classFullName = packageNamespace + "." + className;
            returnClass = Class.forName(classFullName);
        }
        catch (ClassNotFoundException e)
        {
            App.getLog().d("ClassUtils: ClassNotFoundException: %s", e.getMessage());
        }

        if (returnClass != null && !(baseClass.isAssignableFrom(returnClass)))
        {
            App.getLog().d("ClassUtils: Unexpected class type: %s isn't a %s",
                    returnClass.getCanonicalName(), baseClass.getCanonicalName());
            returnClass = null;
        }

        return returnClass;
    }

    /**
     * The cast is unchecked, so a type mismatch shows up as a ClassCastException at the caller's
     * assignment. Exceptions thrown by the constructor itself are not caught here.
     */
    public static <TargetClass> TargetClass instanceFromClass(Class targetClass)
    {
        try
        {
            return (TargetClass)targetClass.newInstance();

        }
        catch(IllegalAccessException e)
        {
            App.getLog().d("ClassUtils: IllegalAccessException in classFromName (%s): %s", targetClass.getCanonicalName(), e.getMessage());
        }
        catch (InstantiationException e)
        {
            App.getLog().d("ClassUtils: InstantiationException in classFromName (%s): %s", targetClass.getCanonicalName(), e.getMessage());
        }
        return null;
    }
}
