package androidx.databinding;

/**
 * The component that supplies instance binding adapters to the bindings. The app declares no
 * binding adapters, so it has no methods, as the data binding compiler generates it in that case.
 */
public interface DataBindingComponent {
}
