package app.boot;

import br.com.brasalix.kidsguardian.feature.boot.BootReceiver;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/** EntryPoint gerado pelo Hilt para o BootReceiver. */
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = BootReceiver.class)
@GeneratedEntryPoint
public interface BootReceiverEntryPoint {

}
