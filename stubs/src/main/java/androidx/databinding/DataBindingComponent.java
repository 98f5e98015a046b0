// Stands in for the DataBindingComponent that the data-binding compiler generates for an app (no
// binding generator runs in this build). It lists the instance binding adapters; the app's binding
// classes call none, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
