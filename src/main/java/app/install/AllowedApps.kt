package app.install

/** The essential-package helper, under the name the launcher's allow check uses. */
typealias AllowedApps = EssentialPackageResolver

/** The installed-app inventory, which holds the essential-package helper as [AppInventoryLoader.allowedApps]. */
typealias AppCatalog = AppInventoryLoader
