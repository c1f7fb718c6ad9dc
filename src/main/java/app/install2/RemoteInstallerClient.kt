package app.install2

import okhttp3.OkHttpClient

/** The download client of a kind-3 installer (built by the Context constructor). */
val RemoteInstaller.client: OkHttpClient get() = second as OkHttpClient
