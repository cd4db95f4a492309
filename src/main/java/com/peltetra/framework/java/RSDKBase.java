/*
 * Base of every plugin-type registry. Plugins are kept by id in registration order and called
 * either through typed subclass methods or by function name through reflection. Plugin results
 * flow through onResult to one listener; until setListener runs they queue in pending. Both
 * methods use the object's lock, so no result is lost or delivered twice during the hand-over.
 * release and setDebugMode reach every plugin that has the named public method and skip the rest.
 */
package com.peltetra.framework.java;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plugins of one type by id, the type's listener, and calls of plugin functions by name.
 * Results that arrive before the listener is set are kept and handed over in setListener.
 */
public class RSDKBase {

    protected static final String TAG = "RSDK";
    /**
     * Registration order matters: RSDKSocial sends all its calls to the first key.
     */
    protected final LinkedHashMap<String, Object> plugins = new LinkedHashMap<String, Object>();
    private RSDKListener listener;
    /**
     * Each entry is {Integer code, String msg}, kept in arrival order.
     */
    private final ArrayList<Object[]> pending = new ArrayList<Object[]>();

    /**
     * A second plugin with the same id replaces the first; LinkedHashMap keeps the first one's
     * position.
     */
    void addPlugin(String id, Object plugin) {
        plugins.put(id, plugin);
    }

    /**
     * The plugin registered under pluginId; a missing one is logged and gives null.
     */
    protected Object plugin(String pluginId) {
        Object plugin = plugins.get(pluginId);
        if (plugin == null) Log.w(TAG, getClass().getSimpleName() + " has no plugin " + pluginId);
        return plugin;
    }

    public ArrayList<String> getPluginId() {
        return new ArrayList<String>(plugins.keySet());
    }

    public void setListener(RSDKListener listener) {
        Object[][] kept;
        synchronized (this) {
            this.listener = listener;
            // The queue is copied and cleared inside the lock, but the listener is called outside
            // it. A result arriving meanwhile goes straight to the new listener, not into the
            // emptied queue.
            kept = pending.toArray(new Object[pending.size()][]);
            pending.clear();
        }
        for (Object[] result : kept) {
            listener.onCallBack((Integer) result[0], (String) result[1]);
        }
    }

    /**
     * A plugin's result for the listener; a null msg is sent as "".
     */
    public void onResult(int code, String msg) {
        if (msg == null) msg = "";
        RSDKListener current;
        synchronized (this) {
            current = listener;
            if (current == null) {
                pending.add(new Object[]{code, msg});
                return;
            }
        }
        current.onCallBack(code, msg);
    }

    public void setDebugMode(boolean debug) {
        callEach("setDebugMode", new Class<?>[]{boolean.class}, debug);
    }

    public void callFunction(String pluginId, String funcName) {
        invoke(pluginId, funcName, null);
    }

    public void callFunction(String pluginId, String funcName, RSDKParam param) {
        invoke(pluginId, funcName, param);
    }

    /**
     * A missing plugin, a failed call and a void function all give ""; any other result gives its
     * toString.
     */
    public String callStringFunction(String pluginId, String funcName) {
        Object result = invoke(pluginId, funcName, null);
        return result != null ? result.toString() : "";
    }

    /**
     * A missing plugin or function, or a function that throws, is logged and gives null.
     */
    protected Object invoke(String pluginId, String funcName, RSDKParam param) {
        Object plugin = plugin(pluginId);
        if (plugin == null) return null;
        try {
            if (param == null) {
                return plugin.getClass().getMethod(funcName).invoke(plugin);
            }
            // getMethod finds public methods only and matches the parameter type exactly, so
            // RSDKParam(5) finds foo(int) but not foo(Integer) or foo(long).
            return plugin.getClass().getMethod(funcName, param.getType()).invoke(plugin, param.getValue());
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "plugin " + pluginId + " has no function " + funcName);
        } catch (Exception e) {
            Log.e(TAG, "plugin " + pluginId + " failed in " + funcName, e);
        }
        return null;
    }

    /**
     * A copy of map for a plugin, without null values (a Hashtable takes none).
     */
    protected static Hashtable<String, String> table(Map<String, String> map) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Entries with a null key or value are dropped, so {a=1, b=null} becomes {a=1}.
            if (e.getKey() != null && e.getValue() != null) table.put(e.getKey(), e.getValue());
        }
        return table;
    }

    /**
     * Calls each plugin's destroy(), where it has one, and forgets the plugins.
     */
    void release() {
        callEach("destroy", new Class<?>[0]);
        plugins.clear();
    }

    /**
     * Calls the function on every plugin that has it.
     */
    private void callEach(String funcName, Class<?>[] types, Object... args) {
        for (Object plugin : plugins.values()) {
            try {
                // An exception thrown by one plugin is logged, and the loop goes on to the next
                // plugin.
                plugin.getClass().getMethod(funcName, types).invoke(plugin, args);
            } catch (NoSuchMethodException e) {
                // this plugin has no such function
            } catch (Exception e) {
                Log.e(TAG, plugin.getClass().getName() + "." + funcName + " failed", e);
            }
        }
    }
}
