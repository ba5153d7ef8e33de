// Stand-in for the GetSocial SDK (not served): an action (a type and string data), e.g. behind an activity button.
package im.getsocial.sdk.actions;

import java.util.Map;

public final class Action {
    private final String type;
    private final Map<String, String> data;

    private Action(String type, Map<String, String> data) {
        this.type = type;
        this.data = data;
    }

    /** Builds an action (the stand-in's way to make one). */
    public static Action create(String type, Map<String, String> data) {
        return new Action(type, data);
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getData() {
        return data;
    }
}
