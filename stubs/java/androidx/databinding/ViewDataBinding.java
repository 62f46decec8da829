// Stand-in for the androidx data-binding runtime (not served): the base type of generated bindings.
package androidx.databinding;

/**
 * The body is empty here, while the real ViewDataBinding holds the root view and runs pending
 * bindings.
 */
public abstract class ViewDataBinding {
}
