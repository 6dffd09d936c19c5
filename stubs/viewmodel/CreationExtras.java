package viewmodel;

/** Stands for androidx.lifecycle.viewmodel.CreationExtras. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public abstract class CreationExtras {
}
