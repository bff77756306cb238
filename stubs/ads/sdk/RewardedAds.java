// Stand-in for the rewarded-video ads SDK (an ad service, not rebuilt): it "loads" an ad at once
// and "plays" it with no video, reporting the events a real SDK reports, in the same order, then
// loads the next one.
package ads.sdk;

import android.app.Activity;

public final class RewardedAds {

    public interface Listener {
        void onAvailabilityChanged(boolean available);

        void onAdOpened(String placement);

        void onAdRewarded(String placement);

        void onAdClosed(String placement);
    }

    private static Listener listener;
    private static boolean loaded;

    public static void setListener(Listener adsListener) {
        listener = adsListener;
    }

    public static void load() {
        loaded = true;
        if (listener != null) {
            listener.onAvailabilityChanged(true);
        }
    }

    public static boolean isAvailable() {
        return loaded;
    }

    /** Plays the loaded ad to its end over the activity; with none loaded, nothing happens. */
    public static void show(Activity activity, String placement) {
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        listener.onAvailabilityChanged(false);
        listener.onAdOpened(placement);
        listener.onAdRewarded(placement);
        listener.onAdClosed(placement);
        load();
    }
}
