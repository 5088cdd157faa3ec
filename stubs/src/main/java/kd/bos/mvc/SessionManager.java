// Stand-in for the platform's session: string values by key and the open views by page id, one session per JVM.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    public FormShowParameter getFormShowParameter(String pageId) {
        IFormView view = getView(pageId);
        return view == null ? null : view.getFormShowParameter();
    }

    /** Stand-in host: keeps an opened view by its page id, or drops it when it closes (null). */
    public void putView(String pageId, IFormView view) {
        if (view == null) {
            views.remove(pageId);
        } else {
            views.put(pageId, view);
        }
    }

    /** Stand-in host: forgets every value and view (a new session). */
    public void clear() {
        values.clear();
        views.clear();
    }
}
