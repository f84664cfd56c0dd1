package cn.brilelix.partybuild.activity.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The open activities (each BaseActivity registers itself), so the app can close them all. */
public class ActivitysManager {
    private static final ActivitysManager INSTANCE = new ActivitysManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivitysManager getActivitysManager() {
        return INSTANCE;
    }

    void addActivity(Activity activity) {
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Leaves the app: finishes every open activity. */
    public void AppExit(Context context) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
