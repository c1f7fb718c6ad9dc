package app.ui;

import java.time.Instant;

import app.blocking3.TotpVerifier;
import app.install2.LockVerifier;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for LockVerifier.verifyLock across suspensions. It holds the verifier, time window,
 * secret, instant and match flag.
 */
public final class LockCheckContinuation extends ContinuationImpl {
    public LockVerifier lockVerifier;
    public long window;
    public TotpVerifier totp;
    public boolean matched;
    public final LockVerifier outer;
    public int label;
    public Object value;
    public TotpVerifier verifier;
    public Instant instant;
    public Object secret;
    public Object result;

    public LockCheckContinuation(LockVerifier outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit lets verifyLock recognise this frame on resume instead of creating another
        // one.
        this.label |= Integer.MIN_VALUE;
        return this.outer.verifyLock(null, null, null, this);
    }
}
