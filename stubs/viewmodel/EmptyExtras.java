package viewmodel;

/** Stands for androidx.lifecycle.viewmodel.CreationExtras.Empty. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class EmptyExtras extends CreationExtras {
    public static final EmptyExtras INSTANCE = new EmptyExtras();

    private EmptyExtras() {
    }
}
