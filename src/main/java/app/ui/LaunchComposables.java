/*
 * Holds one composable lambda singleton, created once at class load under a fixed group key.
 */
package app.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class LaunchComposables {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(1763117041, false, ComposableSingletons.launchLambda1);

}
