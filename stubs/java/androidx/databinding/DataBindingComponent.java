// Stand-in for the androidx data-binding runtime (not served): the component type handed to binders.
package androidx.databinding;

public interface DataBindingComponent {
}
