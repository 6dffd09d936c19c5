package I1;

/** Stands for kotlinx.coroutines.Job as the app holds it. */
public interface K_2 {
}
