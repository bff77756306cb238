// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime, not served):
// the base of the hand-written binding classes, which set their values on the views at once.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** The bindings apply each value when it is set, so nothing is ever pending. */
    public void executePendingBindings() {
    }
}
