package zalneren.busapp.metlink

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog
import okhttp3.Interceptor

internal val log: DBLog = LogConfig.GET_LOG(Metlink::class.qualifiedName!!) ?: NoOpLog

/**
 * Every request through a client using this gets the JSON accept header and the API key.
 */
internal fun metlinkAuth(apiKey: String) = Interceptor { chain ->
    chain.proceed(
        chain.request().newBuilder()
            .addHeader("accept", "application/json")
            .addHeader("x-api-key", apiKey)
            .build()
    )
}
