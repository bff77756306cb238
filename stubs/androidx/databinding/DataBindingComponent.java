// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime, not served):
// the component handed to bindings; the project's bindings take none of its adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
