/*
 * Reports the on-screen keyboard height to a Unity game object by measuring how much of the root
 * view lies outside the window's visible frame. init must run first, because it stores the target
 * object name and the Unity player's view that every other method reads, and calls before it throw
 * NullPointerException. listenForWindowSizeChange then attaches one shared layout listener, and
 * stopListeningForWindowSizeChange detaches it. getKeyboardHeight gives the same measurement on
 * demand.
 */
package com.talratro.appbase;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.unity3d.player.UnityPlayer;

public final class KeyboardSize {

    private static final String UNITY_SIZE_CHANGED_METHOD_NAME = "onKeyboardSizeChanged";

    private static String gameObjectListenerName;
    private static View root;
    /**
     * Runs after each layout pass and sends the height as a string to the stored object's
     * onKeyboardSizeChanged. For example, a root height of 2400 with a visible frame of 0..1600
     * sends "800".
     */
    private static ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private final Rect visibleFrame = new Rect();

        @Override
        public void onGlobalLayout() {
            root.getWindowVisibleDisplayFrame(visibleFrame);
            int heightDifference = root.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);
            UnityPlayer.UnitySendMessage(gameObjectListenerName, UNITY_SIZE_CHANGED_METHOD_NAME, String.valueOf(heightDifference));
        }
    };

    /**
     * Set after the listener registration, so repeated calls never add the same listener twice;
     * cleared when listening stops.
     */
    private static boolean isInitialized;

    public static void init(Activity activity, String gameObjectName) {
        gameObjectListenerName = gameObjectName;
        // The activity must be a CustomUnityPlayerActivity, otherwise this cast throws
        // ClassCastException.
        root = ((CustomUnityPlayerActivity)activity).mUnityPlayer.getView();
    }

    public static void listenForWindowSizeChange(Activity activity) {
        if (isInitialized) return;
        UnityPlayer player = ((CustomUnityPlayerActivity)activity).mUnityPlayer;
        listenForChanges(player);
        isInitialized = true;
    }

    public static void stopListeningForWindowSizeChange() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        isInitialized = false;
    }
    
    public static String getKeyboardHeight(Activity activity) {
        Rect visibleFrame = new Rect();
        root.getWindowVisibleDisplayFrame(visibleFrame);
        int heightDifference = (root.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top));
        return String.valueOf(heightDifference);
    }

    private static void listenForChanges(UnityPlayer player) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
