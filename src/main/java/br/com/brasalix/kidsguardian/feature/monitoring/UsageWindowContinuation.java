/*
 * Holds the locals of a suspended UsageMonitor.computeState call, so that computeState can resume
 * where it paused. These are the snapshot, app, time window and zone, item list, two maps and a
 * pending value.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import app.blocking.AppDescriptor;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UsageWindowContinuation extends ContinuationImpl {
    public UsageMonitor monitor;
    public UsageSnapshot snapshot;
    public AppDescriptor app;
    public Instant start;
    public ZoneId zone;
    public Instant end;
    public List items;
    public Map firstMap;
    public Map secondMap;
    public Object pending;
    public Object result;
    public int label;
    public final UsageMonitor owner;

    public UsageWindowContinuation(UsageMonitor $this, ContinuationImpl continuation) {
        super(continuation);
        this.owner = $this;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        // computeState is static and takes the owner explicitly. The sign bit in label tells it to
        // read its state from this object.
        return UsageMonitor.computeState(this.owner, this);
    }
}
