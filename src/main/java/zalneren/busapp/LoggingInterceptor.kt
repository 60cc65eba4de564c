/*
 * Logs each request URL at trace level, passes the request on unchanged, then logs the response's
 * origin and all of its headers before returning it as is.
 */
package zalneren.busapp

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class LoggingInterceptor : okhttp3.Interceptor {
	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()

		log.trace( "Requesting: " + request.url)

		val response = chain.proceed(request)

		// A conditional cache hit has both cacheResponse and networkResponse set, so both lines
		// may print for one request.
		if (response.cacheResponse != null) {
			log.trace( "cached response for " + request.url)
		}

		if (response.networkResponse != null) {
			log.trace( "network response for " + request.url)
		}

		for (name in response.headers.names()) {
			log.trace( "header: $name : ${response.headers.get(name)}")
		}

		return response
	}

	companion object {
		/**
		 * NoOpLog stands in when GET_LOG returns null, so the trace calls need no null checks.
		 */
		val log: DBLog = LogConfig.GET_LOG(LoggingInterceptor::class.qualifiedName!!) ?: NoOpLog
	}
}
