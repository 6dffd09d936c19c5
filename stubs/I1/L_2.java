package I1;

import java.util.concurrent.CancellationException;

/** Stands for kotlinx.coroutines.JobCancellationException. */
public final class L_2 extends CancellationException {
    public final transient S_2 job;

    public L_2(String message, Throwable cause, S_2 job) {
        super(message);
        initCause(cause);
        this.job = job;
    }
}
