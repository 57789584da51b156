package com.evdevex.bolddeskmobileSDK.services

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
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
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/**
 * A network service singleton that handles API calls using Retrofit and OkHttp.
 * It is configured to handle JSON, form-urlencoded, and multipart data requests,
 * as well as raw string responses for non-standard endpoints.
 */
object HttpClientService
{
    
    /**
     * Interceptor to log the details of network requests and responses.
     * Can be configured at different levels (e.g., BODY, HEADERS, BASIC).
     */
    val loggingInterceptor = HttpLoggingInterceptor().apply {
        // Logging is off by default. The client holds this same instance, so setLogLevel affects
        // requests made after it, even once the client is built.
        level = HttpLoggingInterceptor.Level.NONE
    }
    
    /**
     * The underlying OkHttpClient instance used for all network operations.
     * Configured with interceptors to add authentication headers and logging.
     */
    private val okHttpClient: OkHttpClient by lazy {
        // The token and SDK flags are read on every request, so changing them takes effect without
        // rebuilding the client. The logging interceptor is added after this one, so logged
        // requests include these headers.
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val originalRequest = chain.request()
                
                // Prepare the new request with common headers
                val requestBuilder = originalRequest.newBuilder()
                    .header("User-Agent", AppConstants.applicationInfo)
                    .header("AppID", AppConstants.APPID)
                
                // Only add the Authorization header if the request is NOT from the Chat SDK,
                // OR if the Chat SDK explicitly requests the auth token to be applied.
                // Otherwise, make the call as anonymous.
                if (!BoldDeskSDK.isFromChatSDK || BoldDeskSDK.shouldApplyAuthtoken) {
                    // header() replaces any Authorization value the request already carried.
                    requestBuilder.header("Authorization", "Bearer ${AppConstants.authToken}")
                }
                
                val requestWithHeaders = requestBuilder.build()
                
                // Proceed with the modified request
                chain.proceed(requestWithHeaders)
            }
            .addInterceptor(loggingInterceptor)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }
    
    /**
     * Sets the logging level for the OkHttp Logging Interceptor.
     *
     * @param level The desired [HttpLoggingInterceptor.Level].
     */
    fun setLogLevel(level: HttpLoggingInterceptor.Level)
    {
        loggingInterceptor.level = level
    }
    
    /**
     * Lazily initializes the Retrofit client with the base URL and Gson converter.
     */
    public val retrofit: Retrofit by lazy {
        // This reads AppConstants.baseURL on first access and keeps it. Retrofit rejects a base
        // URL without a trailing "/". This runs outside makeApiCall's try, so that error is thrown
        // to the caller.
        Retrofit.Builder()
            .baseUrl(AppConstants.baseURL) // Note: This is the initial base URL
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    
    /**
     * Creates a temporary Retrofit instance for dynamic base URL requests.
     *
     * @param baseUrl The dynamic base URL to use for the request.
     * @return A new [Retrofit] instance.
     */
    private fun getRetrofitInstance(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    
    /**
     * Interface defining the API endpoints and their HTTP methods for Retrofit.
     * All endpoints accept a dynamic [url] string.
     */
    interface ApiServiceProvider
    {
        @GET
        suspend fun get(@Url url: String): Response<JsonElement>
        
        @GET
        suspend fun getRawString(@Url url: String): Response<ResponseBody>
        
        @POST
        suspend fun post(@Url url: String, @Body body: Any?): Response<JsonElement>
        
        @PATCH
        suspend fun patch(@Url url: String, @Body body: Any?): Response<JsonElement>
        
        @PUT
        suspend fun put(@Url url: String, @Body body: Any?): Response<JsonElement>
        
        @DELETE
        suspend fun delete(@Url url: String): Response<JsonElement>
        
        // Endpoint for sending data as a form (application/x-www-form-urlencoded)
        @FormUrlEncoded
        @POST
        suspend fun postForm(@Url url: String, @FieldMap fields: Map<String, String>): Response<JsonElement>
        
        // Endpoint for sending data as a multipart form (multipart/form-data), typically for file uploads
        @Multipart
        @POST
        suspend fun multiPartFormData(
            @Url url: String,
            @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
            @Part file: List<MultipartBody.Part>
        ): Response<JsonElement>
    }
    
    /**
     * Lazily initializes and returns the [ApiServiceProvider] interface implementation for the default base URL.
     */
    private val apiService: ApiServiceProvider by lazy {
        // This service is bound to whatever base URL retrofit held when it was first built.
        retrofit.create(ApiServiceProvider::class.java)
    }
    
    /**
     * Converts a [Map<*, *>] into a [Map<String, String>], typically for Form or Multipart data.
     * It handles nested Map objects by converting their value to a JSON string.
     *
     * @param body The input map containing mixed types.
     * @return A map where all values are strings.
     */
    private fun flattenAndConvertMap(body: Map<*, *>): Map<String, String>
    {
        val gson = Gson()
        return body.mapNotNull { (key, value) ->
            // Ensure the key is a String
            if (key is String)
            {
                // Convert the value to String, handling non-null objects and maps
                val stringValue = when (value)
                {
                    // Null values are kept as empty strings, not dropped. For example, a=1,
                    // b={c=true}, d=null becomes a="1", b="{"c":true}", d="". Lists and other
                    // objects use toString(), not JSON.
                    null    -> ""
                    is Map<*, *> -> gson.toJson(value) // Serialize nested map to a JSON string
                    is String -> value // Keep string values as is
                    else    -> value.toString() // Convert other objects (like Int, Boolean) to string
                }
                key to stringValue
            }
            else
            {
                // Entries with non-String keys are dropped without any notice.
                null // Drop entries where the key is not a String
            }
        }.toMap()
    }
    
    /**
     * Generic function to make API calls using the provided HTTP method and body.
     * It handles JSON, form-urlencoded, multipart form data, and raw string responses.
     *
     * @param endpoint The API endpoint URL.
     * @param method The [HttpMethod] to be used (GET, POST, etc.).
     * @param body An optional request body content.
     * @param isFormUrlEncoded Flag to use the `postForm` endpoint (requires a Map body).
     * @param isNeedToGetRawString Flag to use the `getRawString` endpoint and return the body as a String.
     * @param optionalBaseUrl An optional URL to override the default base URL.
     * @param filesToUpload A list of [FileUploadModel] objects for multipart uploads.
     * @return An [APIResponse] object containing success status, data/error message, and status code.
     */
    suspend fun makeApiCall(
        endpoint: String,
        method: HttpMethod,
        body: Any? = null,
        isFormUrlEncoded: Boolean = false,
        isNeedToGetRawString: Boolean = false,
        optionalBaseUrl: String? = null,
        filesToUpload: List<FileUploadModel> = emptyList()
    ): APIResponse {
        
        // 1. Determine which service instance to use (default or dynamic base URL)
        val currentApiService = if (optionalBaseUrl != null)
        {
            // A new Retrofit is built on each such call. It shares okHttpClient, so headers,
            // timeouts and logging still apply.
            getRetrofitInstance(optionalBaseUrl).create(ApiServiceProvider::class.java)
        }
        else
        {
            // Re-create service if the base URL has changed in AppConstants
            val hostUrl = retrofit.baseUrl().toString()
            // Retrofit keeps the base URL it read when it was first built. Later changes to
            // AppConstants.baseURL are handled here by building a fresh Retrofit on every call
            // until the two values match again. Both sides must be written the same way, with a
            // trailing "/", or they never compare equal.
            if (AppConstants.baseURL.isNotEmpty() && AppConstants.baseURL != hostUrl)
            {
                getRetrofitInstance(AppConstants.baseURL).create(ApiServiceProvider::class.java)
            }
            else
            {
                apiService
            }
        }
        
        // The body type depends on the branch: ResponseBody for raw strings, JsonElement
        // otherwise.
        var response: Response<out Any>
        
        // 2. Execute the request based on the HTTP method
        try {
            response = when (method)
            {
                HttpMethod.GET -> if (isNeedToGetRawString) currentApiService.getRawString(endpoint)
                else currentApiService.get(endpoint)
                HttpMethod.POST ->
                {
                    if (isFormUrlEncoded)
                    {
                        // Enforce that the body is a Map for form encoding
                        if (body !is Map<*, *>) {
                            // Code 0 here and in the catch blocks means no HTTP exchange produced
                            // a status.
                            return APIResponse(false, "Invalid body type for form-urlencoded request. Expected Map<String, String>.",0)
                        }
                        currentApiService.postForm(endpoint, flattenAndConvertMap(body))
                    }
                    else
                    {
                        currentApiService.post(endpoint, body)
                    }
                }
                // A null or non-Map body fails the cast. That is caught below and returns success
                // false with code 0.
                HttpMethod.MULTIPART ->
                {
                    // 1. Convert standard fields to a flat map of String values
                    val flattenedPayload = flattenAndConvertMap(body as Map<*, *>)
                    
                    // 2. Convert the flattened Map<String, String> into the required Map<String, RequestBody>
                    val textParts = flattenedPayload.mapValues { (_, value) ->
                        value.toRequestBody("text/plain".toMediaTypeOrNull())
                    }
                    
                    // 3. Map each file to a MultipartBody.Part to include raw bytes and the MimeType.
                    val fileParts: List<MultipartBody.Part> = filesToUpload.mapNotNull { fileData ->
                        val fileBytes = fileData.fileBytes ?: return@mapNotNull null
                        // Files with null bytes are skipped. A missing or unparseable mimetype
                        // sends the part without a Content-Type. Every file uses the same part
                        // name "File".
                        val requestBody = fileBytes.toRequestBody(
                            fileData.mimeType?.toMediaTypeOrNull(),
                            0,
                            fileBytes.size
                        )
                        // Use "File" as the part name
                        MultipartBody.Part.createFormData("File", fileData.name, requestBody)
                    }
                    
                    // 4. Call the final function
                    currentApiService.multiPartFormData(
                        endpoint,
                        textParts,
                        fileParts
                    )
                }
                
                HttpMethod.PUT      -> currentApiService.put(endpoint, body)
                HttpMethod.PATCH    -> currentApiService.patch(endpoint, body)
                // Any body passed with DELETE is not sent.
                HttpMethod.DELETE   -> currentApiService.delete(endpoint)
                
            }
        } catch (e: Exception) {
            // Catch errors during API execution (e.g. DNS resolution, connectivity)
            return APIResponse(false, e.toString(), 0)
        }
        
        // 3. Process the Retrofit Response into an APIResponse object
        return try {
            // The cast runs inside this try, so if the body is not a ResponseBody the call ends as
            // success false with code 0. Only the GET branch chooses getRawString from this flag.
            val htmlResponse = if (isNeedToGetRawString) response.body() as ResponseBody else null
            // A successful status with a null body, such as 204, is reported as a failure but
            // keeps the real status code.
            if (response.isSuccessful && response.body() != null)
            {
                // Success: return data or raw string based on flag
                APIResponse(
                    true,
                    if (isNeedToGetRawString) htmlResponse?.string() else response.body(),
                    response.code()
                )
            } else {
                // Error: returns error body or message
                APIResponse(
                    false,
                    response.errorBody()?.string() ?: response.message(),
                    response.code()
                )
            }
        } catch (e: Exception) {
            // Catch pure processing errors (e.g., response.body() parsing failures)
            APIResponse(false, e.toString(), 0)
        }
    }
}
