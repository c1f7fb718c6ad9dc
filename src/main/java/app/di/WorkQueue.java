package app.di;

import app.receiver.tasks.HiltReleaseReceiver;

import br.com.brasalix.kidsguardian.feature.updates.UpdateWorker;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/** The application's SingletonC: the Hilt entry points that SingletonComponentImpl serves. */
public abstract class WorkQueue
        implements SingletonComponent,
        GeneratedComponent,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        UpdateWorker.UpdateEntryPoint,
        HiltReleaseReceiver.Injector,
        HiltBroadcastReceiver.Injector {}
