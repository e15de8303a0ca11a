package com.belnenia.braroria.services

import com.belnenia.braroria.model.DictionaryResult
import com.belnenia.braroria.model.WordDictionaryEntryData
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Сервіс для взаємодії з API словника на сервері
 */
class DictionaryApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    /**
     * Виконує пошук словникових записів для заданої фрази та натиснутого слова.
     * @param phrase Повна фраза.
     * @param clickedWord Натиснуте слово для пошуку.
     * @return Об'єкт DictionaryResult або null у випадку помилки.
     */
    suspend fun lookup(phrase: String, clickedWord: String): DictionaryResult? {
        // Any exception, whether from the request or from decoding the body, becomes null, so
        // callers cannot tell a failed request from an unusable response.
        return try {
            httpClient.get("$baseUrl/dictionary/lookup") {
                contentType(ContentType.Application.Json)
                // Both values go into the query string, which Ktor URL-encodes, so spaces and
                // punctuation in the phrase are allowed.
                parameter("phrase", phrase)
                parameter("clickedWord", clickedWord)
            }.body<DictionaryResult>()
        } catch (e: Exception) {
            println("Error during dictionary lookup for word '$clickedWord' in phrase '$phrase': ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Отримує одиничний словниковий запис за його ID.
     */
    suspend fun getEntryById(entryId: String): WordDictionaryEntryData? {
        // Null covers every failure, and getEntriesByIds relies on that to drop entries it could
        // not fetch.
        return try {
            httpClient.get("$baseUrl/dictionary/entries/$entryId") {
                contentType(ContentType.Application.Json)
            }.body<WordDictionaryEntryData>()
        } catch (e: Exception) {
            println("Error fetching dictionary entry '$entryId': ${e.message}")
            null
        }
    }

    /**
     * Отримує кілька словникових записів за їх ID.
     */
    suspend fun getEntriesByIds(entryIds: List<String>): List<WordDictionaryEntryData> {
        // Окремий запит для кожного ID; невдалі пропускаються.
        return entryIds.mapNotNull { id -> getEntryById(id) }
    }

    /**
     * Translations of the entries with these IDs, without repeats; entries that cannot be fetched
     * are skipped.
     */
    suspend fun getTranslationsFromEntryIds(entryIds: List<String>): List<String> {
        return getEntriesByIds(entryIds).map { it.englishTranslationTemplate }.distinct()
    }
}
