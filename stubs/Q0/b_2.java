package Q0;

/** Stands for com.google.firebase.annotations.concurrent.Blocking. */
// Used only by app.executors.ExecutorFactory, library code that R8 merged into the app; the app never calls it.
public @interface b_2 {
}
