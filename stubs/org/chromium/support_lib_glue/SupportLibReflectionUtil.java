package org.chromium.support_lib_glue;

import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * Host stand-in for the WebView's side of the support library (a renderer's part, which
 * Robolectric's WebView lacks); androidx.webkit loads it by this name from the WebView's class
 * loader. It reports the features the app checks, keeps what each WebView was given (web message
 * listeners with their allowed origin rules, the algorithmic darkening setting), lets a run post a
 * message as a page of some origin and frame would, and records the replies the app posts back.
 */
public final class SupportLibReflectionUtil {
    static final String[] FEATURES = {"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER", "ALGORITHMIC_DARKENING"};

    private static final Map<WebView, Host> HOSTS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<WebSettings, Boolean> DARKENING = Collections.synchronizedMap(new WeakHashMap<>());

    private SupportLibReflectionUtil() {
    }

    /** What androidx.webkit calls to reach the WebView's support-library side. */
    public static InvocationHandler createWebViewProviderFactory() {
        return handler(new Factory());
    }

    public static Host host(WebView view) {
        synchronized (HOSTS) {
            return HOSTS.computeIfAbsent(view, v -> new Host(v));
        }
    }

    /** The algorithmic darkening setting given for these settings, or null when none was given. */
    public static Boolean algorithmicDarkening(WebSettings settings) {
        return DARKENING.get(settings);
    }

    /** Turns a call on a boundary interface into a call of the same public method on target. */
    static InvocationHandler handler(Object target) {
        return (proxy, method, args) -> {
            try {
                return target.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
            } catch (NoSuchMethodException e) {
                throw new UnsupportedOperationException(method.getName());
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
    }

    public static final class Factory {
        public String[] getSupportedFeatures() {
            return FEATURES.clone();
        }

        public InvocationHandler createWebView(WebView view) {
            return handler(host(view));
        }

        public InvocationHandler getWebkitToCompatConverter() {
            return handler(new Converter());
        }
    }

    public static final class Converter {
        public InvocationHandler convertSettings(WebSettings settings) {
            return handler(new Settings(settings));
        }
    }

    public static final class Settings {
        private final WebSettings settings;

        Settings(WebSettings settings) {
            this.settings = settings;
        }

        public void setAlgorithmicDarkeningAllowed(boolean allow) {
            DARKENING.put(settings, allow);
        }

        public boolean isAlgorithmicDarkeningAllowed() {
            return !Boolean.FALSE.equals(DARKENING.get(settings));
        }
    }

    /** One WebView's side: its listeners and the replies its pages received. */
    public static final class Host {
        private final WebView view;
        private final Map<String, String[]> originRules = Collections.synchronizedMap(new java.util.HashMap<>());
        private final Map<String, InvocationHandler> listeners = Collections.synchronizedMap(new java.util.HashMap<>());
        /** Replies the app posted back, oldest first. */
        public final List<String> replies = Collections.synchronizedList(new ArrayList<>());

        Host(WebView view) {
            this.view = view;
        }

        public void addWebMessageListener(String name, String[] allowedOriginRules, InvocationHandler listener) {
            originRules.put(name, allowedOriginRules.clone());
            listeners.put(name, listener);
        }

        public void removeWebMessageListener(String name) {
            originRules.remove(name);
            listeners.remove(name);
        }

        /** The origin rules the listener was registered with, or null when there is none. */
        public String[] originRules(String name) {
            return originRules.get(name);
        }

        /**
         * Posts data to the listener as a page of origin in a main frame or a sub-frame would. Returns
         * false when no listener of that name is injected into a page of that origin.
         */
        public boolean post(String name, String origin, boolean isMainFrame, String data) {
            InvocationHandler listener = listeners.get(name);
            String[] rules = originRules.get(name);
            if (listener == null || !allows(rules, origin)) return false;
            BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageListenerBoundaryInterface.class, listener)
                    .onPostMessage(view, handler(new Message(data)), Uri.parse(origin), isMainFrame, handler(new ReplyProxy(this)));
            return true;
        }

        private static boolean allows(String[] rules, String origin) {
            for (String rule : rules) {
                if (rule.equals("*") || rule.equals(origin)) return true;
            }
            return false;
        }
    }

    public static final class Message {
        private final String data;

        Message(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }

        public InvocationHandler getMessagePayload() {
            return handler(this);
        }

        public int getType() {
            return 0;
        }

        public String getAsString() {
            return data;
        }

        public InvocationHandler[] getPorts() {
            return new InvocationHandler[0];
        }

        public String[] getSupportedFeatures() {
            return FEATURES.clone();
        }
    }

    public static final class ReplyProxy {
        private final Host host;
        private Object peer;

        ReplyProxy(Host host) {
            this.host = host;
        }

        public void postMessage(String message) {
            host.replies.add(message);
        }

        public synchronized Object getOrCreatePeer(Callable<Object> create) throws Exception {
            if (peer == null) peer = create.call();
            return peer;
        }
    }
}
