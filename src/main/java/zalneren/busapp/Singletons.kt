/*
 * Holds a per-process HTTP stack reached through getInstance. Each lazy value builds on the one
 * before: the Metlink client uses the OkHttp client, which uses the disk cache. Double-checked
 * locking on the volatile `instance` makes concurrent first calls share one Singletons.
 */
package zalneren.busapp

import android.content.Context
import zalneren.busapp.common.BuildConfig
import zalneren.busapp.common.R
import zalneren.busapp.metlink.Metlink
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

class Singletons(context: Context) {
	val cache: Cache by lazy {
		// 1024 * 1024 * 10 gives 10,485,760 bytes, which is 10 MiB.
		Cache(File(context.cacheDir, "okhttp"), 1024 * 1024 * 10L)
	}

    val okhttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cache(cache)
            .readTimeout(5, TimeUnit.SECONDS)
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
			.also {
				if (BuildConfig.DEBUG) {
					it.addInterceptor(LoggingInterceptor())
				}
			}
            .build()
    }

	val newMetlink: Metlink by lazy {
		Metlink(context.getString(R.string.metlink_api_key), okhttpClient).apply {
			JSON_IGNORE_UNKNOWN_KEYS = !BuildConfig.DEBUG
		}
	}

	companion object {
		@Volatile
		var instance: Singletons? = null

		fun getInstance(context: Context): Singletons {
			return instance ?: synchronized(this) {
				// Only the first caller's context is kept, which is why the `metlink` extension
				// passes applicationContext.
				instance ?: Singletons(context).also { instance = it }
			}
		}
	}
}

/**
 * The app's one Metlink client.
 */
val Context.metlink: Metlink
	get() = Singletons.getInstance(applicationContext).newMetlink
