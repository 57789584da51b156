/*
 * Sends the SDK's HTTP requests through one shared OkHttp client and wraps every outcome in an
 * APIResponse. makeApiCall picks the Retrofit service: the lazy default one built on
 * AppConstants.baseURL, or a new one for a per-call base URL. It maps the HttpMethod and flags to
 * one of the ApiServiceProvider calls, then turns the reply into success data, error text or an
 * exception string. Every request goes through the cookie interceptor and then the shared logging
 * interceptor. setLogLevel changes that interceptor in place, so it takes effect even after the
 * client is built.
 */
package com.evdevex.bolddeskmobileSDK.services

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * A service object that encapsulates HTTP client creation using Retrofit.
 * It provides a configured Retrofit instance that can be reused across the application.
 */
object HttpClientService {
    /**
     * Interface defining the API endpoints.
     * Retrofit will automatically implement this interface at runtime.
     */
    interface ApiServiceProvider {
        /**
         * Performs a GET request to the specified URL.
         *
         * @param url The full URL for the request, annotated with `@Url` to allow dynamic URLs.
         * @return A [Response<*>] object containing the server's response.
         */
        @GET
        suspend fun get(@Url url: String): Response<JsonElement>

        /**
         * Performs a GET request expecting a raw response body.
         *
         * @param url The full URL for the request.
         * @return A [Response<ResponseBody>] containing the raw body.
         */
        @GET
        suspend fun getRawString(@Url url: String): Response<ResponseBody>

        /**
         * Performs a POST request to the specified URL with a form-urlencoded body.
         *
         * @param url The full URL for the request, annotated with `@Url` to allow dynamic URLs.
         * @param fields A map of field names and values to be sent in the request body.
         * @return A [Response<*>] object containing the server's response.
         */
        @FormUrlEncoded
        @POST
        suspend fun postForm(@Url url: String, @FieldMap fields: Map<String, String>): Response<JsonElement>

        /**
         * Performs a POST request to the specified URL.
         *
         * @param url The full URL for the request, annotated with `@Url` to allow dynamic URLs.
         * @param body The request body object, which will be serialized to JSON if a converter is present.
         * @return A [Response<*>] object containing the server's response.
         */
        @POST
        suspend fun post(@Url url: String, @Body body: Any?): Response<JsonElement>

        /**
         * Performs a PATCH request to the specified URL.
         *
         * @param url The full URL for the request, annotated with `@Url` to allow dynamic URLs.
         * @param body The request body object, which will be serialized to JSON if a converter is present.
         * @return A [Response<*>] object containing the server's response.
         */
        @PATCH
        suspend fun patch(@Url url: String, @Body body: Any?): Response<JsonElement>

        /**
         * Performs a PUT request to the specified URL.

         * @param url The full URL for the request, annotated with `@Url` to allow dynamic URLs.
         * @param body The request body object, which will be serialized to JSON if a converter is present.
         * @return A [Response<*>] object containing the server's response.
         */
        @PUT
        suspend fun put(@Url url: String, @Body body: Any?): Response<JsonElement>

        /**
         * Performs a DELETE request to the specified URL.
         *
         * @param url The full URL for the request, annotated with `@Url` to allow dynamic URLs.
         * @return A [Response<*>] object containing the server's response.
         */
        @DELETE
        suspend fun delete(@Url url: String): Response<JsonElement>
    }

    /**
     * Logging interceptor, set to NONE by default.
     */
    val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        // Starting at NONE keeps request and response logging off until setLogLevel is called.
        level(HttpLoggingInterceptor.Level.NONE)
    }

    /**
     * OkHttpClient configured with a cookie setter interceptor.
     */
    private val okHttpClient: OkHttpClient by lazy {
        // Because the interceptor reads AppConstants.cookie on each request, a cookie changed
        // after the client was built still goes out on the next call.
        val cookieInterceptor = Interceptor { chain ->
            val originalRequest = chain.request()
            val cookieValue = AppConstants.cookie
            // Request.Builder.header replaces any Cookie header already on the request, so callers
            // cannot add a second cookie value through the request itself.
            val modifiedRequest = originalRequest.newBuilder()
                .header("Cookie", cookieValue)
                .build()
            chain.proceed(modifiedRequest)
        }

        // Interceptors run in the order they are added, so the logging interceptor sees the
        // request after the Cookie header is set. Both timeouts are 10 seconds, and a timeout
        // surfaces as an exception caught in makeApiCall.
        OkHttpClient.Builder()
            .addInterceptor(cookieInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Retrofit client for making HTTP requests.
     */
    val retrofit: Retrofit by lazy {
        // AppConstants.baseURL is read only once, on first access. Later changes to it do not
        // reach this instance; pass optionalBaseUrl to makeApiCall to use another base URL.
        Retrofit.Builder()
            .baseUrl(AppConstants.baseURL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Sets the log level for the HTTP client.
     *
     * @param level The new logging level to set.
     */
    fun setLogLevel(level: HttpLoggingInterceptor.Level) {
        // This mutates the interceptor object the client already holds, so no rebuild is needed.
        loggingInterceptor.level(level)
    }

    /**
     * The API service instance, lazily created on first access.
     * This instance uses the base URL defined in [AppConstants].
     */
    private val apiService: ApiServiceProvider by lazy {
        retrofit.create(ApiServiceProvider::class.java)
    }

    /**
     * Creates a Retrofit instance for the given base URL.
     *
     * @param baseUrl The base URL to use.
     * @return A Retrofit instance configured with the specified base URL.
     */
    private fun getRetrofitInstance(baseUrl: String): Retrofit {
        // A new Retrofit is built on every call but reuses okHttpClient, so cookies, logging and
        // timeouts match the default service. Retrofit rejects a malformed base URL with an
        // exception, which makeApiCall turns into a status-0 response.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Makes an API call using the Retrofit service.
     *
     * This function is a suspending function and should be called from within a coroutine.
     *
     * @param endpoint The full URL or a path relative to the base URL.
     * @param method The HTTP method to use for the request (e.g., [HttpMethod.GET], [HttpMethod.POST]).
     * @param body The request payload, used for [HttpMethod.POST], [HttpMethod.PUT], or [HttpMethod.PATCH]. Defaults to null.
     * @param isFormUrlEncoded A boolean to indicate the content type. Defaults to false.
     * @param isNeedToGetRawString A boolean to indicate if a raw string response is needed. Defaults to false.
     * @param optionalBaseUrl An optional base URL to be used for a single request. Defaults to null.
     * @return An [APIResponse] containing the result of the API call.
     */
    suspend fun makeApiCall(
        endpoint: String,
        method: HttpMethod,
        body: Any? = null,
        isFormUrlEncoded: Boolean = false,
        isNeedToGetRawString: Boolean = false,
        optionalBaseUrl: String? = null
    ): APIResponse {
        return try {
            // An absolute endpoint overrides the base URL through @Url, and a relative one is
            // resolved against the chosen base URL.
            val currentApiService =
                if (optionalBaseUrl != null) getRetrofitInstance(optionalBaseUrl).create(
                    ApiServiceProvider::class.java
                )
                else apiService

            // The result is typed Response<*> because the raw-string GET returns
            // Response<ResponseBody> while every other branch returns Response<JsonElement>.
            val response: Response<*> = when (method) {
                HttpMethod.GET -> {
                    // isNeedToGetRawString only changes GET. For other methods the body is still
                    // parsed as JSON, and the cast further down returns null for it.
                    if (isNeedToGetRawString) {
                        currentApiService.getRawString(endpoint)
                    } else {
                        currentApiService.get(endpoint)
                    }
                }

                HttpMethod.POST -> {
                    if (isFormUrlEncoded) {
                        // Example: mapOf("grant_type" to "x", "meta" to mapOf("a" to 1), "n" to
                        // null, 5 to "y") becomes grant_type=x, meta={"a":1} and n= (empty). The
                        // entry with the non-String key 5 is dropped by mapNotNull.
                        if (body is Map<*, *>) {
                            val gson = Gson()
                            val formBody = body.entries.mapNotNull { (key, value) ->
                                if (key is String) {
                                    val stringValue = when (value) {
                                        is String -> value
                                        is Map<*, *> -> gson.toJson(value)
                                        null -> ""
                                        else -> value.toString()
                                    }
                                    key to stringValue
                                } else {
                                    null
                                }
                            }.toMap()
                            currentApiService.postForm(endpoint, formBody)
                        } else {
                            // This return leaves makeApiCall at once without sending any request.
                            // Status 0 marks a result that has no HTTP reply, the same as in the
                            // catch block.
                            return APIResponse(
                                isSuccessful = false,
                                data = "Invalid body type for form-urlencoded request. Expected Map<String, String>.",
                                statusCode = 0
                            )
                        }
                    } else {
                        // With no converter-specific handling here, Gson serializes the body,
                        // including a null body, as JSON.
                        currentApiService.post(endpoint, body)
                    }
                }

                HttpMethod.PUT -> {
                    // PUT and PATCH always send body as JSON; isFormUrlEncoded is ignored for
                    // them.
                    currentApiService.put(endpoint, body)
                }

                HttpMethod.PATCH -> {
                    currentApiService.patch(endpoint, body)
                }

                HttpMethod.DELETE -> {
                    // DELETE sends no body, so any body passed in is ignored.
                    currentApiService.delete(endpoint)
                }
            }

            // Error responses have no body; they are handled through errorBody() below.
            val htmlResponse = if (isNeedToGetRawString) {
                // Only the raw-string GET yields a ResponseBody here.
                response.body() as? ResponseBody
            } else {
                null
            }

            // Both checks are needed because a 2xx reply can have a null body, as with 204. Such a
            // reply falls to the failure branch, keeps its real status code, and carries
            // response.message() as data, since errorBody() is null for successful replies.
            if (response.isSuccessful && response.body() != null) {
                APIResponse(
                    isSuccessful = true,
                    data = if (isNeedToGetRawString) {
                        // ResponseBody.string() reads the whole stream and can be read only once,
                        // so the body is read at this single point.
                        htmlResponse?.string()
                    } else {
                        // In the JSON case data is the parsed JsonElement itself, not a string, so
                        // callers must check its type.
                        response.body()
                    },
                    statusCode = response.code()
                )
            } else {
                // The server's error body text is preferred. If there is none, the HTTP reason
                // phrase is used, for example "Not Found" with statusCode 404.
                APIResponse(
                    isSuccessful = false,
                    data = response.errorBody()?.string() ?: response.message(),
                    statusCode = response.code()
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Network failures, timeouts, bad base URLs and failed casts all end here. They carry
            // status 0 and the exception's toString() as data, so callers see no thrown
            // exception from makeApiCall other than coroutine cancellation.
            APIResponse(
                isSuccessful = false,
                data = e.toString(),
                statusCode = 0
            )
        }
    }
}
