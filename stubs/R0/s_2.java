package R0;

import com.google.firebase.components.Qualified;

/** Stands for com.google.firebase.components.Qualified. */
// Used only by app.executors.ExecutorFactory, library code that R8 merged into the app; the app never calls it.
public final class s_2 {
    public final Qualified<?> qualified;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public s_2(Class qualifier, Class type) {
        this.qualified = Qualified.qualified(qualifier, type);
    }
}
