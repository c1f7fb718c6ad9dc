/*
 * Holds six untracked composable lambda singletons for the lock screens, each created once at
 * class load under its own fixed group key. Four bodies come from one singleton holder and two
 * from a button holder, so changing a body means editing those holders, not this class.
 */
package app.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class LockComposables {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-306973695, false, ComposableSingletons.lockLambda1);
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(1590005763, false, ComposableSingletons.lockLambda2);
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(605553288, false, ButtonSingletons.buttonLambda1);
    public static final ComposableLambda lambda4 = ComposableLambdaKt.composableLambdaInstance(-1391024093, false, ButtonSingletons.buttonLambda2);
    public static final ComposableLambda lambda5 = ComposableLambdaKt.composableLambdaInstance(210389875, false, ComposableSingletons.lockLambda3);
    public static final ComposableLambda lambda6 = ComposableLambdaKt.composableLambdaInstance(-960332489, false, ComposableSingletons.lockLambda4);

}
