// Stand-in for the platform's client proxy: actions sent to the user's browser, kept on the view.
package kd.bos.form;

import java.util.List;
import java.util.Map;

public interface IClientViewProxy {

    void addAction(String name, Object param);

    void removeAction(String name);

    /** Stand-in host: the actions sent, each {name: param}. */
    List<Map<String, Object>> getActions();
}
