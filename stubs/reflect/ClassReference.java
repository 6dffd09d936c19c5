package reflect;

import java.util.HashMap;

/** Stands for kotlin.jvm.internal.ClassReference: jClass, and classFqNames (its FQ_NAMES). */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class ClassReference {
    public static final HashMap<String, String> classFqNames = new HashMap<>();

    public final Class<?> jClass;

    public ClassReference(Class<?> jClass) {
        this.jClass = jClass;
    }
}
