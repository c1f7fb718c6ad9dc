/*
 * Holds two composable lambda singletons for the home screen. Each is created once at class load
 * under a fixed group key. The second draws the lock icon.
 */
package app.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class HomeComposables {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(1703954331, false, ComposableSingletons.homeLambda1);
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(2090093551, false, HomeIconLambda.INSTANCE);

}
