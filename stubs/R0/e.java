package R0;

/** Stands for com.google.firebase.components.ComponentFactory: e is create. */
// Used only by app.executors.ExecutorFactory, library code that R8 merged into the app; the app never calls it.
public interface e {
    Object e(u_2 container);
}
