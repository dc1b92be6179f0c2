package androidx.databinding;

/**
 * The component that binding classes receive; the app declares no binding adapters, so it has no
 * members.
 */
public interface DataBindingComponent {
}
