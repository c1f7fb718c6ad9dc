package app.ui2;

import X.a0_2;
import X.i;
import X.t_2;

import android.content.ComponentCallbacks;
import android.view.View;

import i0.g_2;

/**
 * Empty abstract base that combines the Android callback interfaces with the listed ones. It
 * declares no members.
 */
public abstract class FragmentBase implements ComponentCallbacks, View.OnCreateContextMenuListener, t_2, a0_2, i, g_2 {}
