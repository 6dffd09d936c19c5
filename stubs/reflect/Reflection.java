package reflect;

/** Stands for kotlin.jvm.internal.Reflection. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class Reflection {
    private Reflection() {
    }

    public static ClassReference getOrCreateKotlinClass(Class<?> jClass) {
        return new ClassReference(((kotlin.jvm.internal.ClassReference) kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(jClass)).getJClass());
    }
}
