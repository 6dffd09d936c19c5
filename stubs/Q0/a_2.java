package Q0;

/** Stands for com.google.firebase.annotations.concurrent.Background. */
// Used only by app.executors.ExecutorFactory, library code that R8 merged into the app; the app never calls it.
public @interface a_2 {
}
