package androidx.databinding;

/**
 * The binding component type that data binding generates for an app; this app binds no adapters.
 */
public interface DataBindingComponent {
}
