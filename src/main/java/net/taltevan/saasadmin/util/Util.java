package net.taltevan.saasadmin.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.taltevan.pigeon.flexobject.IFlexObjectFactory;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;

import com.google.gson.Gson;

/**
 * Beans are stored as UTF-8 JSON under their ids; the lists hold the ids.
 */
public class Util {
    static final Gson gson = new Gson();

    public static byte[] beanToJson(Object bean) throws Exception {
        return gson.toJson(bean).getBytes("utf-8");
    }

    public static <T> T bytesToBean(byte[] bytes, Class<T> clazz) throws Exception {
        return gson.fromJson(new String(bytes, "utf-8"), clazz);
    }

    /**
     * null when nothing is stored under the id.
     */
    public static <T> T getObject(String id, Class<T> clazz, IFlexObjectFactory flexFactory) throws Exception {
        byte[] bytes = flexFactory.getBytes(id);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return bytesToBean(bytes, clazz);
    }

    /**
     * The objects in the order of the ids, skipping absent ones.
     */
    public static <T> List<T> getObjects(List<String> ids, Class<T> clazz, IFlexObjectFactory flexFactory) throws Exception {
        List<T> result = new ArrayList<T>();
        for (String id : ids) {
            T obj = getObject(id, clazz, flexFactory);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * The objects of number entries from position from (number -1: to the end); a null list gives none.
     */
    public static <T> List<T> getObjects(ISortList list, int from, int number, Class<T> clazz, IFlexObjectFactory flexFactory) throws Exception {
        return getObjects(list, from, number, clazz, flexFactory, false);
    }

    /**
     * With reverse, the list is read from its end: from counts back from the last entry.
     */
    public static <T> List<T> getObjects(ISortList list, int from, int number, Class<T> clazz, IFlexObjectFactory flexFactory, boolean reverse) throws Exception {
        if (list == null) {
            return new ArrayList<T>();
        }
        if (!reverse) {
            return getObjects(getIds(list.getRange(from, number)), clazz, flexFactory);
        }
        int end = (int) list.getSize() - from;
        int start = number < 0 ? 0 : end - number;
        List<String> ids = getIds(list.getRange(start, Math.max(end - start, 0)));
        Collections.reverse(ids);
        return getObjects(ids, clazz, flexFactory);
    }

    public static List<String> getIds(List<SortListObject> objs) {
        List<String> ids = new ArrayList<String>();
        for (SortListObject obj : objs) {
            ids.add(obj.getObjid());
        }
        return ids;
    }
}
