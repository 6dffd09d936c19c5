package r1;

/** Stands for kotlin.coroutines.Continuation where the app's coroutine bodies pass it on. */
public interface c_2 {
}
