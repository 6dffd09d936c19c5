package I1;

import kotlinx.coroutines.CoroutineScope;

/** Stands for kotlinx.coroutines.CoroutineScope, the receiver of a coroutine body. */
public interface p_2 extends CoroutineScope {
}
