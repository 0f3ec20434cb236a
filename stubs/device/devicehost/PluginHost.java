// Stand-in for the DCloud runtime's bridge (not served): what the web page's plus.bridge.exec
// reaches. Features are read from assets/data/dcloud_properties.xml; each is made once, given
// init and onStart as the runtime would, then called by action name with (IWebview, JSONArray),
// or through execute(IWebview, String, String[]) for a ZipFeature.
package devicehost;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

public class PluginHost {
    private final Context app;
    private final Supplier<Activity> hostActivity;
    private final Map<String, String> registry = new LinkedHashMap<>();
    private final Map<String, Object> features = new LinkedHashMap<>();
    private final IApp webApp = new IApp() {
    };
    private final IFrameView frame = () -> webApp;

    /** The page that makes the calls. */
    public final IWebview webview = new IWebview() {
        @Override
        public Activity getActivity() {
            return hostActivity.get();
        }

        @Override
        public IFrameView obtainFrameView() {
            return frame;
        }
    };

    private final AbsMgr mgr = new AbsMgr() {
        @Override
        public Context getContext() {
            return app;
        }

        @Override
        public Activity getActivity() {
            return hostActivity.get();
        }
    };

    public PluginHost(Context app, Supplier<Activity> hostActivity) throws Exception {
        this.app = app;
        this.hostActivity = hostActivity;
        try (InputStream in = app.getAssets().open("data/dcloud_properties.xml")) {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("feature");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                registry.put(e.getAttribute("name"), e.getAttribute("value"));
            }
        }
    }

    public Map<String, String> getRegistry() {
        return registry;
    }

    /** The feature's one instance, made on first use. */
    public synchronized Object feature(String name) throws Exception {
        Object feature = features.get(name);
        if (feature == null) {
            String className = registry.get(name);
            if (className == null) {
                throw new IllegalArgumentException("no feature " + name + " in dcloud_properties.xml");
            }
            Class<?> type;
            try {
                type = Class.forName(className);
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException(name + " is not loaded: " + className + " is not in this build");
            }
            feature = type.getDeclaredConstructor().newInstance();
            if (feature instanceof StandardFeature) {
                ((StandardFeature) feature).init(mgr, name);
                ((StandardFeature) feature).onStart(app, null, null);
            }
            features.put(name, feature);
        }
        return feature;
    }

    /** One page call: plus.bridge.exec(feature, action, args). */
    public void exec(String name, String action, JSONArray args) throws Throwable {
        Object feature = feature(name);
        try {
            if (isZipFeature(feature.getClass())) {
                String[] params = new String[args.length()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = args.optString(i);
                }
                feature.getClass().getMethod("execute", IWebview.class, String.class, String[].class)
                        .invoke(feature, webview, action, params);
            } else {
                Method method = feature.getClass().getMethod(action, IWebview.class, JSONArray.class);
                // The invoked method's return value is dropped here, unlike the DCloud runtime,
                // where a feature method called through plus.bridge.execSync hands its returned
                // String back to the page.
                method.invoke(feature, webview, args);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(name + " has no action " + action);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static boolean isZipFeature(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getName().equals("io.dcloud.feature.pdr.ZipFeature")) {
                return true;
            }
        }
        return false;
    }
}
