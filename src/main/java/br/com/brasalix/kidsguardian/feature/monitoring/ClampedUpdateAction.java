/*
 * Trims the owner queue's stored list to its last value entries by loading it, taking the tail and
 * saving it back. A list that is already that short is saved unchanged.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ClampedUpdateAction implements Function0 {
    public final ViolationQueue owner;
    public final int value;

    public ClampedUpdateAction(ViolationQueue owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        this.owner.save(CollectionsKt.takeLast(this.owner.load(), this.value));
        return Unit.INSTANCE;
    }
}
