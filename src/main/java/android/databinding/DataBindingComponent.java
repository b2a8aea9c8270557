package android.databinding;

/**
 * The app's binding component. The data-binding library passes it to every Binding class; the
 * app's layouts use no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
