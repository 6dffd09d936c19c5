package inject;

/** Stands for javax.inject.Provider. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public interface Notifier extends javax.inject.Provider<Object> {
}
