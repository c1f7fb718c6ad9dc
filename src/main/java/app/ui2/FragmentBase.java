/*
 * Abstract type that gathers the component callback, context menu, lifecycle, view model store,
 * default factory and saved state owner interfaces under one name, and implements no member
 * itself.
 */
package app.ui2;

import android.content.ComponentCallbacks;
import android.view.View;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistryOwner;

public abstract class FragmentBase implements ComponentCallbacks, View.OnCreateContextMenuListener, LifecycleOwner, ViewModelStoreOwner,
        HasDefaultViewModelProviderFactory, SavedStateRegistryOwner {}
