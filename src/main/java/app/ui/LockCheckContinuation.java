package app.ui;

import java.time.Instant;

import app.blocking3.TotpVerifier;
import app.install2.RestrictionChecker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for RestrictionChecker.verifyCode across suspensions. It holds the verifier, time window,
 * secret, instant and match flag.
 */
public final class LockCheckContinuation extends ContinuationImpl {
    public RestrictionChecker lockVerifier;
    public long window;
    public TotpVerifier totp;
    public boolean matched;
    public final RestrictionChecker outer;
    public int label;
    public Object value;
    public TotpVerifier verifier;
    public Instant instant;
    public Object secret;
    public Object result;

    public LockCheckContinuation(RestrictionChecker outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit lets verifyCode recognise this frame on resume instead of creating another
        // one.
        this.label |= Integer.MIN_VALUE;
        return this.outer.verifyCode(null, null, null, this);
    }
}
