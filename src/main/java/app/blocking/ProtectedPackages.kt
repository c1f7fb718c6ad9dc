package app.blocking

import br.com.brasalix.kidsguardian.feature.monitoring.PackageFilters

/** Packages never managed: the system shell apps and this app's own pair. */
val protectedPackages: Set<String> = PackageFilters.systemPackages + PackageFilters.ownAppPackages
