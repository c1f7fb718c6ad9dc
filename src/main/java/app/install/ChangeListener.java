package app.install;

import kotlinx.coroutines.CoroutineScope;

/**
 * A component started once with the app's scope. Has one abstract method, so it can be
 * implemented with a lambda.
 */
public interface ChangeListener {
   void start(CoroutineScope scope);
}
