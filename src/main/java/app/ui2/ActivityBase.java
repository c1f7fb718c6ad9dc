package app.ui2;

import androidx.activity.ComponentActivity;

/**
 * Empty abstract subclass of ComponentActivity that adds no behaviour, only a type in this package.
 */
public abstract class ActivityBase extends ComponentActivity {}
