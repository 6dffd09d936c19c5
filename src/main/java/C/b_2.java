package C;

/** kind 10: cancels the biometric prompt (target, a P.B_2) on the thread it runs on. */
public final class b_2 implements Runnable {
    public final int kind;
    public final Object target;

    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((P.B_2) target).prompt.cancelAuthentication();
    }
}
