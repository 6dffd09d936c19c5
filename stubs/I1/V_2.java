package I1;

/** Stands for kotlinx.coroutines.NotCompleted, and for the state updater that reads it (get). */
public final class V_2 {
    public Object get(e session) {
        return session.continuation.isActive() ? this : null;
    }
}
