// Stand-in for Capacitor's Bridge (the host that loads the plugins; no Maven artifact of it is served).
// No WebView, no JavaScript: a caller calls a plugin's method by id and listens to the window events.
package com.getcapacitor;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class Bridge {
    private final Activity activity;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private volatile BiConsumer<String, String> windowEventListener = (name, data) -> { };

    Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses) throws ReflectiveOperationException {
        this.activity = activity;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.setBridge(this);
            plugins.put(pluginClass.getSimpleName(), plugin);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void triggerWindowJSEvent(String eventName) {
        triggerWindowJSEvent(eventName, "{}");
    }

    public void triggerWindowJSEvent(String eventName, String data) {
        windowEventListener.accept(eventName, data);
    }

    /** Window events go to this listener, as (name, data). */
    public void setWindowEventListener(BiConsumer<String, String> listener) {
        windowEventListener = listener;
    }

    /** Calls a registered plugin's @PluginMethod on the calling thread, as the web part's call would. */
    public PluginCall callPluginMethod(String pluginId, String methodName, JSObject data) throws ReflectiveOperationException {
        Plugin plugin = plugins.get(pluginId);
        if (plugin == null) {
            throw new IllegalArgumentException("No plugin registered as " + pluginId);
        }
        Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) {
            throw new IllegalArgumentException(methodName + " is no @PluginMethod of " + pluginId);
        }
        PluginCall call = new PluginCall(data);
        method.invoke(plugin, call);
        return call;
    }
}
