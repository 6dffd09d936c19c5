package I1;

import kotlinx.coroutines.Job;

/**
 * Stands for kotlinx.coroutines.JobSupport around a launched job: z is invokeOnCompletion, l is
 * cancelInternal and n is cancellationExceptionMessage.
 */
public final class S_2 implements K_2 {
    public final Job job;

    public S_2(Job job) {
        this.job = job;
    }

    public Object z(boolean onCancelling, g_2 handler) {
        return job.invokeOnCompletion(handler.handler);
    }

    public boolean l(L_2 cause) {
        job.cancel(cause);
        return true;
    }

    public String n() {
        return "Job was cancelled";
    }
}
