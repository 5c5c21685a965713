/*
 * Looks up Android resource ids by type and name at run time, using reflection on the app's
 * generated R class. Both methods find the nested class whose simple name matches the type, then
 * read the named static field. getIdByName returns an int id, or 0 on failure; getIdsByName
 * returns an int array, or null on failure.
 */
package com.zalmevel.platform.util;

import android.content.Context;

import java.lang.reflect.Field;

public class MResource
{

    /**
     * 根据资源名称获取R 中的资源 的id
     *
     * @param context
     * @param resType 资源类型 R.drawable -> "drawable"
     * @param resName 资源名称 比如 名字为的是 ic_launcher 则 resName 为 ic_launcher
     * @return 资源id 失败则为 0
     */
    public static int getIdByName(Context context, String resType, String resName)
    {
        String pkgName = context.getPackageName();
        int resid = 0;
        try
        {
            // The R class is looked up in the package returned by getPackageName; if no class
            // exists there, the exception is caught and 0 is returned.
            Class[] declaredClasses = Class.forName(pkgName + ".R").getClasses();
            Class cls = null;
            for (Class resClass : declaredClasses)
            {
                // Nested class names have the form pkg.R$drawable, so splitting on $ and taking
                // index 1 gives "drawable".
                String name = resClass.getName().split("\\$")[1];
                if (name.equals(resType))
                {
                    cls = resClass;
                    break;
                }
            }
            if (cls != null)
            {
                Field field = cls.getField(resName);
                // The field is static, so the object passed to getInt is ignored.
                resid = field.getInt(cls);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resid;
    }

    /**
     * 根据资源名称获取R 中的资源 的id数组
     *
     * @param context
     * @param resType 资源类型 R.styleable -> "styleable"
     * @param resName 资源名称
     * @return 资源id数组 失败则为 null
     */
    public static int[] getIdsByName(Context context, String resType, String resName)
    {
        String pkgName = context.getPackageName();
        int[] resids = null;
        try
        {
            Class[] declaredClasses = Class.forName(pkgName + ".R").getClasses();
            Class cls = null;
            for (int i = 0; i < declaredClasses.length; i++)
            {
                String name = declaredClasses[i].getName().split("\\$")[1];
                if (name.equals(resType))
                {
                    cls = declaredClasses[i];
                    break;
                }
            }
            if (cls != null)
            {
                // Styleable entries can be int arrays while other entries are plain ints. Only an
                // array value is returned, so a plain id field leaves the result null.
                if (cls.getField(resName).get(cls) != null && cls.getField(resName).get(cls).getClass().isArray())
                {
                    resids = (int[])cls.getField(resName).get(cls);
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        return resids;
    }

}
