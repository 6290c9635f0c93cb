// Stand-in for AndroidX Navigation (not served here): reads a navigation graph of fragment
// destinations (res/xml) and shows the chosen one in its host's container.
package androidx.navigation;

import android.app.Fragment;
import android.content.res.XmlResourceParser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class NavController {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Fragment host;
    private final Map<Integer, String> destinations = new LinkedHashMap<>();
    private int startDestination;

    public NavController(Fragment host) {
        this.host = host;
    }

    public void setGraph(XmlResourceParser graph) {
        try {
            for (int event = graph.getEventType(); event != XmlPullParser.END_DOCUMENT; event = graph.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("navigation".equals(graph.getName())) {
                    for (int i = 0; i < graph.getAttributeCount(); i++) {
                        if ("startDestination".equals(graph.getAttributeName(i))) {
                            startDestination = graph.getAttributeResourceValue(i, 0);
                        }
                    }
                } else if ("fragment".equals(graph.getName())) {
                    destinations.put(graph.getAttributeResourceValue(ANDROID, "id", 0), graph.getAttributeValue(ANDROID, "name"));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the navigation graph", e);
        }
        navigate(startDestination);
    }

    public void navigate(int destinationId) {
        String name = destinations.get(destinationId);
        if (name == null) throw new IllegalArgumentException("No destination " + destinationId + " in the graph");
        try {
            Fragment fragment = (Fragment) Class.forName(name).getDeclaredConstructor().newInstance();
            // No back stack is kept, so each navigation replaces the shown fragment, unlike
            // AndroidX, which adds the destination to its back stack.
            host.getChildFragmentManager().beginTransaction().replace(host.getView().getId(), fragment).commitNow();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + name, e);
        }
    }
}
