/*
 * Wraps a dictionary server's REST endpoints under one base URL: each suspend function sends one
 * HTTP request through the shared Ktor client and decodes a 2xx response body into a model type.
 * The class holds only the client and base URL, so the calls are independent and need no
 * particular order. Any non-2xx status or exception is printed to stdout and turned into null or
 * an empty list, so callers cannot tell an empty result from a failure. The status and download
 * calls run on the caller's dispatcher, while the lookup, search and conjugation calls switch to
 * Dispatchers.Default.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.DictionarySearchResult
import com.belnenia.braroria.model.DownloadProgress
import com.belnenia.braroria.model.PyYethEntry
import com.belnenia.braroria.model.VerbConjugationTable
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * API client for PyYeth dictionary functionality
 */
class PyYethApiClient(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    /**
     * Get the current status of PyYeth dictionary data
     */
    suspend fun getDownloadStatus(): DownloadProgress? {
        // The try covers both sending the request and decoding the body, so a network error or a
        // body that does not decode as DownloadProgress also ends in null.
        return try {
            val response = httpClient.get("$baseUrl/api/dictionary/pyyeth/status") {
                contentType(ContentType.Application.Json)
            }
            // Every status from 200 to 299 takes the decoding branch, while any other status, such
            // as 404 or 500, logs and returns null.
            when (response.status.value) {
                in 200..299 -> {
                    response.body<DownloadProgress>()
                }

                else -> {
                    println("PyYethApiClient: Error getting download status: ${response.status}")
                    null
                }
            }
        } catch (e: Exception) {
            println("PyYethApiClient: Exception during getDownloadStatus: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Trigger PyYeth dictionary download
     */
    suspend fun startDownload(): DownloadProgress? {
        return try {
            // Sends a POST with no request body and returns the progress the server reports in its
            // reply.
            val response = httpClient.post("$baseUrl/api/dictionary/pyyeth/download") {
                contentType(ContentType.Application.Json)
            }
            when (response.status.value) {
                in 200..299 -> {
                    response.body<DownloadProgress>()
                }

                else -> {
                    println("PyYethApiClient: Error starting download: ${response.status}")
                    null
                }
            }
        } catch (e: Exception) {
            println("PyYethApiClient: Exception during startDownload: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Look up entries by Cornish word
     */
    suspend fun lookupCornishWord(word: String): List<PyYethEntry> {
        // Runs the request and the decoding of the list on Dispatchers.Default, and the result is
        // handed back in the caller's own context.
        return withContext(Dispatchers.Default) {
            try {
                // The word is inserted as-is as the last path segment, so looking up "kath"
                // requests /api/dictionary/pyyeth/lookup/cornish/kath.
                val response = httpClient.get("$baseUrl/api/dictionary/pyyeth/lookup/cornish/$word") {
                    contentType(ContentType.Application.Json)
                }
                when (response.status.value) {
                    in 200..299 -> {
                        response.body<List<PyYethEntry>>()
                    }

                    else -> {
                        println("PyYethApiClient: Error looking up Cornish word '$word': ${response.status}")
                        // Returns the same empty list as a successful lookup with no matches, so
                        // an error status reads to the caller as "no entries".
                        emptyList()
                    }
                }
            } catch (e: Exception) {
                println("PyYethApiClient: Exception during lookupCornishWord for '$word': ${e.message}")
                e.printStackTrace()
                emptyList()
            }
        }
    }

    /**
     * Look up entries by English translation
     */
    suspend fun lookupEnglishWord(word: String): List<PyYethEntry> {
        return withContext(Dispatchers.Default) {
            try {
                // Works like lookupCornishWord, but the word goes into the english segment of the
                // path.
                val response = httpClient.get("$baseUrl/api/dictionary/pyyeth/lookup/english/$word") {
                    contentType(ContentType.Application.Json)
                }
                when (response.status.value) {
                    in 200..299 -> {
                        response.body<List<PyYethEntry>>()
                    }

                    else -> {
                        println("PyYethApiClient: Error looking up English word '$word': ${response.status}")
                        emptyList()
                    }
                }
            } catch (e: Exception) {
                println("PyYethApiClient: Exception during lookupEnglishWord for '$word': ${e.message}")
                e.printStackTrace()
                emptyList()
            }
        }
    }

    /**
     * Search dictionary with flexible parameters
     */
    suspend fun searchDictionary(
        term: String,
        language: String = "kw", // "kw" for Cornish
        limit: Int = 20,
        offset: Int = 0
    ): List<DictionarySearchResult> {
        return withContext(Dispatchers.Default) {
            try {
                // Unlike the lookups, the search term goes in the query string rather than the
                // path.
                val response = httpClient.get("$baseUrl/api/dictionary/pyyeth/search") {
                    contentType(ContentType.Application.Json)
                    // With the defaults, a search for "kath" sends term=kath, language=kw,
                    // limit=20 and offset=0; the second page of 20 results would use offset=20.
                    parameter("term", term)
                    parameter("language", language)
                    parameter("limit", limit)
                    parameter("offset", offset)
                }
                when (response.status.value) {
                    in 200..299 -> {
                        response.body<List<DictionarySearchResult>>()
                    }

                    else -> {
                        println("PyYethApiClient: Error searching for '$term': ${response.status}")
                        emptyList()
                    }
                }
            } catch (e: Exception) {
                // A failed decode of the result list also lands here, so it returns an empty list
                // rather than throwing.
                println("PyYethApiClient: Exception during searchDictionary for '$term': ${e.message}")
                e.printStackTrace()
                emptyList()
            }
        }
    }

    /**
     * Get verb conjugation table for a specific lemma ID
     */
    suspend fun getVerbConjugations(lemmaId: Int): VerbConjugationTable? {
        return withContext(Dispatchers.Default) {
            try {
                // The lemma ID becomes a path segment, so lemma 42 requests
                // /api/dictionary/pyyeth/conjugations/42.
                val response = httpClient.get("$baseUrl/api/dictionary/pyyeth/conjugations/$lemmaId") {
                    contentType(ContentType.Application.Json)
                }
                when (response.status.value) {
                    in 200..299 -> {
                        response.body<VerbConjugationTable>()
                    }

                    else -> {
                        println("PyYethApiClient: Error getting conjugations for lemma $lemmaId: ${response.status}")
                        // Null stands for any non-2xx reply, including a 404 for a lemma with no
                        // table, as well as for the exception case below.
                        null
                    }
                }
            } catch (e: Exception) {
                println("PyYethApiClient: Exception during getVerbConjugations for lemma $lemmaId: ${e.message}")
                e.printStackTrace()
                null
            }
        }
    }
}
