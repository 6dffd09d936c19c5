package R0;

/** Stands for com.google.firebase.components.ComponentContainer: e is get(Qualified). */
// Used only by app.executors.ExecutorFactory, library code that R8 merged into the app; the app never calls it.
public interface u_2 {
    Object e(s_2 qualified);
}
