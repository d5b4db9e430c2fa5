package lvbu.wang.francemobile.ping.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities in the order they were opened, each held once.
 */
public class CoreUtil {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes the activity opened before the current (last) one, if there is one.
     */
    public static void killLastActivity() {
        if (activities.size() < 2) {
            return;
        }
        Activity activity = activities.remove(activities.size() - 2);
        activity.finish();
    }
}
