// Stand-in for Unity's UnityPlayer (the Unity Android player's classes.jar, which no registry
// serves): only the members the plug-ins call. The engine is not rebuilt: the player is a plain
// view, and each message for the C# side is kept and printed instead of being delivered.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Every message sent, oldest first, as "object.method(message)". */
    public static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        if (message == null) {
            // Unity encodes the message's bytes, so a null one fails as it would there.
            throw new NullPointerException("UnitySendMessage: null message");
        }
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    public View getView() {
        return this;
    }
}
