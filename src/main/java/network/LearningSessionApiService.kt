/*
 * Wraps four calls to the learning-session server. Each is a suspend function that sends a Ktor
 * request under baseUrl, decodes the JSON reply into a model type, and turns failures into errors
 * from HttpErrorHandler. All four follow the same shape: an unaccepted status reads the body as
 * text and passes it with the response to parseHttpError, an AppError is rethrown as is, and any
 * other exception goes to parseNetworkError. Only submitAnswer touches local state, saving
 * returned progress through the optional LocalStorageService, and only getNextQuestion switches
 * dispatcher.
 */
package network

import com.belnenia.braroria.model.AnswerProcessingResult
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.CourseData
import com.belnenia.braroria.model.QuestionGenerationResult
import com.belnenia.braroria.model.SubmitAnswerRequest
import com.belnenia.braroria.model.WordDictionaryEntryData
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.SERVER_URL
import com.belnenia.braroria.service.LocalStorageService
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The defaults use the shared client and the SERVER_URL base. With no localStorageService,
 * submitAnswer still returns its result but keeps no progress locally.
 */
class LearningSessionApiService(
    private val httpClient: HttpClient = HttpClientFactory.instance,
    private val baseUrl: String = SERVER_URL,
    private val localStorageService: LocalStorageService? = null
) {
    
    /**
     * Runs on Dispatchers.Default. Unlike the other calls, only status 200 or 404 decode a result,
     * so another 2xx status such as 204 takes the error path.
     */
    suspend fun getNextQuestion(
        courseId: String?,
        lessonId: String? = null,
        excludeAudioQuestions: Boolean = false,
        practiceMode: Boolean = false
    ): QuestionGenerationResult = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/learning-session/next-question") {
                // Ktor skips a null value here, so a null courseId sends no courseId parameter at
                // all.
                parameter("courseId", courseId)
                lessonId?.let { parameter("lessonId", it) }
                // Each flag is sent only when true; false leaves the parameter out rather than
                // sending "false".
                if (excludeAudioQuestions) parameter("excludeAudioQuestions", "true")
                if (practiceMode) parameter("practiceMode", "true")
                contentType(ContentType.Application.Json)
            }
            
            // A 404 still carries a result body
            if (response.status == HttpStatusCode.OK || response.status == HttpStatusCode.NotFound) {
                response.body<QuestionGenerationResult>()
            } else {
                // If reading the body itself fails, the error is still parsed from the status with
                // a null body.
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
    
    suspend fun getAllCourses(language: String = "en"): List<CourseData> =
        try {
            val response = httpClient.get("$baseUrl/courses") {
                contentType(ContentType.Application.Json)
                // The language code, "en" by default, goes in the Accept-Language header rather
                // than the query.
                header("Accept-Language", language)
            }
            
            if (response.status.isSuccess()) {
                response.body<List<CourseData>>()
            } else {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    
     suspend fun submitAnswer(request: SubmitAnswerRequest): AnswerProcessingResult {
         try {
             val response = httpClient.post("$baseUrl/learning-session/submit-answer") {
                 contentType(ContentType.Application.Json)
                 setBody(request)
             }
             
             // Unlike getNextQuestion, any 2xx status counts as success here.
             if (response.status.isSuccess()) {
                 val result = response.body<AnswerProcessingResult>()
                 
                 // Save updated progress locally if present in the response
                 result.newProgress?.let { progressData ->
                     try {
                         // The save runs before the return, so the caller gets the result only
                         // after the local save has been tried.
                         localStorageService?.saveUserProgress(progressData)
                     } catch (e: Exception) {
                         println("ApiService: Warning - Failed to save progress locally: ${e.message}")
                         // Don't throw - this shouldn't prevent the main operation from succeeding
                     }
                 }
                 
                 return result
             } else {
                 val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                 throw HttpErrorHandler.parseHttpError(response, errorBody)
             }
         } catch (e: AppError) {
             throw e
         } catch (e: Exception) {
             throw HttpErrorHandler.parseNetworkError(e)
         }
     }
     
     suspend fun getWordDictionaryEntry(entryId: String): WordDictionaryEntryData {
         try {
             // entryId is placed into the path as given, forming one segment after entries.
             val response = httpClient.get("$baseUrl/dictionary/entries/$entryId") {
                 contentType(ContentType.Application.Json)
             }
             
             if (response.status.isSuccess()) {
                 return response.body<WordDictionaryEntryData>()
             } else {
                 val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                 throw HttpErrorHandler.parseHttpError(response, errorBody)
             }
         } catch (e: AppError) {
             throw e
         } catch (e: Exception) {
             throw HttpErrorHandler.parseNetworkError(e)
         }
     }
}
