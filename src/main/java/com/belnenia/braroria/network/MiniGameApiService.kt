/*
 * Wraps the backend's mini-game endpoints in suspend functions of MiniGameApiService, each
 * building its URL from baseUrl plus a fixed path. The generate calls and getHighScores send GET
 * requests with query parameters, while the submit calls POST their request object as a JSON body;
 * on a 2xx status each decodes a typed response. Every call takes the same path: switch to
 * Dispatchers.Default, send, read the body as text if the status is not a success, and throw what
 * HttpErrorHandler.parseHttpError builds from it. An AppError is rethrown untouched, and any other
 * exception is replaced by what HttpErrorHandler.parseNetworkError returns. The methods keep no
 * mutable state of their own; they share the HttpClient, which comes from
 * HttpClientFactory.getInstance() unless another one is passed in.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.MiniGameDifficulty
import model.game.WordScrambleSession
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import model.game.MiniGameResultResponse
import model.game.WordScrambleResultRequest
import model.game.FlashcardSession
import model.game.FlashcardResultRequest
import model.game.SentenceBuilderSession
import model.game.SentenceBuilderResultRequest
import model.game.CrosswordSession
import model.game.CrosswordResultRequest
import model.game.WordSearchSession
import model.game.WordSearchResultRequest
import io.ktor.client.request.prepareGet
import model.game.HangmanSession
import model.game.HangmanResultRequest
import io.ktor.client.request.url
import model.game.PictureMatchSession
import model.game.PictureMatchResultRequest
import model.game.GuessTheWordSession
import model.game.GuessTheWordGuessRequest
import model.game.GuessTheWordGuessResponse
import model.game.GuessTheWordResultRequest
import model.game.GuessTheWordResultResponse
import model.game.ListeningChallengeSession
import model.game.ListeningChallengeResultRequest
import model.game.FillInBlankSession
import model.game.FillInBlankResultRequest
import model.game.MatchingPairsSession
import model.game.MatchingPairsResultRequest
import model.game.SpellingBeeSession
import model.game.SpellingBeeResultRequest
import model.game.LocatePlaceSession
import model.game.NamePlaceSession
import model.game.NamePlaceResultRequest
import model.game.MiniGameHighScore
import model.game.MiniGameType
import model.game.LocatePlaceResultRequest

/**
 * Only submitSentenceBuilderResult uses this constant, appending it to baseUrl; every other method
 * writes its path inline, so changing this value moves that one endpoint alone.
 */
private const val SENTENCE_BUILDER_RESULT_PATH = "/api/mini-games/sentence-builder/result"

/**
 * Network client for mini-game requests.
 */
class MiniGameApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    /**
     * Fetches a word-scramble session; unlike most generators here, count and difficulty have no
     * defaults, so callers must always supply both.
     */
    suspend fun generateWordScramble(
        count: Int,
        difficulty: MiniGameDifficulty,
        challengeId: String? = null
    ): WordScrambleSession = withContext(Dispatchers.Default) {
        // The try wraps both the request and the decoding, so every failure leaves through one of
        // the two catch branches at the bottom.
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/word-scramble/generate") {
                parameter("count", count)
                // The enum's name is sent as the value, so MiniGameDifficulty.MEDIUM goes out as
                // difficulty=MEDIUM.
                parameter("difficulty", difficulty.name)
                // challengeId is added only when it is not null; a null leaves the parameter out
                // entirely rather than sending an empty value.
                if (challengeId != null) {
                    parameter("challengeId", challengeId)
                }
                contentType(ContentType.Application.Json)
            }

            // The body is read only for a non-2xx status, and a failed read gives null instead of
            // an exception, so the HTTP error below is still thrown; on success this stays null
            // and the body is left unread for decoding.
            val responseBodyStr = if (!response.status.isSuccess()) {
                try { response.bodyAsText() } catch (e: Exception) { null }
            } else null
            // The status is tested a second time here; for a 404, for example, the text read above
            // goes to parseHttpError together with the response, and its result is thrown.
            if (!response.status.isSuccess()) {
                throw HttpErrorHandler.parseHttpError(response, responseBodyStr)
            }
            // A decoding failure, such as JSON that does not fit WordScrambleSession, is an
            // ordinary exception and so reaches parseNetworkError below.
            response.body<WordScrambleSession>()
        } catch (e: AppError) {
            // This branch keeps an AppError from reaching the generic Exception handler below, so
            // an error already built by HttpErrorHandler is not mapped a second time.
            throw e
        } catch (e: Exception) {
            // Anything else, from connection failures to deserialization errors, is replaced by
            // the error that parseNetworkError returns.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Client for the mini-game API.
     */
    suspend fun submitWordScrambleResult(request: WordScrambleResultRequest): MiniGameResultResponse {
        // withContext returns the value of its try block, which is the decoded response or nothing
        // because an error was thrown.
        return withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/api/mini-games/word-scramble/result") {
                    contentType(ContentType.Application.Json)
                    // The whole request object is sent as the body; with Ktor this needs the
                    // client's content negotiation to encode WordScrambleResultRequest as JSON.
                    setBody(request)
                }
                if (!response.status.isSuccess()) {
                    // The error body is optional; a failure to read it is ignored
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    // parseHttpError receives the response, so it can use the status even when
                    // errorBody is null.
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
                // Reached only for a 2xx status, because every other status has thrown above.
                response.body<MiniGameResultResponse>()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }

    // Requests a set of generated flashcards from the server and turns the
    // response, or any failure, into a result or a mapped error.
    /**
     * Generate flashcard session
     */
    suspend fun generateFlashcards(
        count: Int = 20,
        timeLimit: Int = 60,
        challengeId: String? = null
    ): FlashcardSession = withContext(Dispatchers.Default) {
        // Unlike the other generators, this one sends timeLimit instead of difficulty; with the
        // defaults the query is count=20&timeLimit=60, plus challengeId when it is given.
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/flashcard/generate") {
                parameter("count", count)
                parameter("timeLimit", timeLimit)
                // let runs only for a non-null challengeId, which has the same effect as the if
                // checks in the other generators.
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                // The error body is optional; failing to read it still yields a mapped HTTP error
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                // Thrown inside the try, so if parseHttpError returns an AppError it passes
                // through the first catch unchanged.
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // Decoding into FlashcardSession happens only after the status check, so an error body
            // is never parsed as a session.
            response.body<FlashcardSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Submits a flashcard mini-game result to the server.
     *
     * @param request The flashcard result to submit
     * @return The server's MiniGameResultResponse
     */
    suspend fun submitFlashcardResult(request: FlashcardResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            try {
                val response: HttpResponse = httpClient.post("$baseUrl/api/mini-games/flashcard/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                // The success case is tested first, so the if expression itself becomes the
                // lambda's value: the decoded response on 2xx, and a thrown error otherwise.
                if (response.status.isSuccess()) {
                    response.body<MiniGameResultResponse>()
                } else {
                    // Reading the text can fail as well; null is then passed on, and the status
                    // alone decides the mapped error.
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }

    /**
     * Generate sentence builder session.
     * @param count Number of sentences to generate (default 5)
     * @param difficulty Difficulty level (default MEDIUM)
     * @param challengeId Optional challenge ID
     * @return SentenceBuilderSession with sentences
     * @throws AppError if request fails
     */
    suspend fun generateSentenceBuilder(
        count: Int = 5,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): SentenceBuilderSession = withContext(Dispatchers.Default) {
        // With the defaults the query is count=5&difficulty=MEDIUM, with challengeId added only
        // when it is not null.
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/sentence-builder/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }

            // Every non-2xx status, including redirects the client does not follow, takes this
            // branch.
            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // The response body is decoded into SentenceBuilderSession only after the status check
            // above.
            response.body<SentenceBuilderSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * POST /api/mini-games/sentence-builder/result
     */
    suspend fun submitSentenceBuilderResult(request: SentenceBuilderResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            try {
                // The URL is baseUrl with the file-level constant appended directly, with no
                // separator added between them.
                val response: HttpResponse = httpClient.post("$baseUrl$SENTENCE_BUILDER_RESULT_PATH") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                if (!response.status.isSuccess()) {
                    // The error body is optional; a failure to read it still yields an HTTP error.
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                // Decodes the server's answer into MiniGameResultResponse, the return type shared
                // by most submit methods here.
                response.body<MiniGameResultResponse>()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }

    /**
     * Fetches a crossword session; the request sends only difficulty and an optional challengeId,
     * with no count parameter.
     */
    suspend fun generateCrossword(
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): CrosswordSession = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/crossword/generate") {
                parameter("difficulty", difficulty.name)
                if (challengeId != null) {
                    parameter("challengeId", challengeId)
                }
                contentType(ContentType.Application.Json)
            }

            // A non-2xx status ends the call here with the error built by parseHttpError.
            if (!response.status.isSuccess()) {
                // The error body is optional; a failure to read it is ignored.
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // return@withContext exits the lambda with the decoded session, the same value the
            // last expression would give without it.
            return@withContext response.body<CrosswordSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Отправляет результат кроссворда на сервер.
     *
     * @param request Данные о результате кроссворда
     * @return Обновленный счет и новые достижения
     * @throws AppError в случае ошибки
     */
    suspend fun submitCrosswordResult(request: CrosswordResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            try {
                // The request object becomes the JSON body of a POST to the crossword result path.
                val response = httpClient.post("$baseUrl/api/mini-games/crossword/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                // The failed read is caught with an unnamed exception, and its null still lets the
                // HTTP error be built.
                if (!response.status.isSuccess()) {
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (_: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                // The type argument of body() is inferred from the declared return type,
                // MiniGameResultResponse, so changing that type changes what gets decoded.
                response.body()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }

    /**
     * Sends wordCount rather than count; with the defaults the query is
     * wordCount=8&difficulty=MEDIUM.
     */
    suspend fun generateWordSearch(
        wordCount: Int = 8,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null,
    ): WordSearchSession = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.get("$baseUrl/api/mini-games/word-search/generate") {
                parameter("wordCount", wordCount)
                parameter("difficulty", difficulty.name)
                // challengeId is added only when present, so the parameter is absent for null.
                if (challengeId != null) parameter("challengeId", challengeId)
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                // An unreadable error body is passed on as null
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // Reached only on 2xx; the body is decoded as WordSearchSession.
            response.body<WordSearchSession>()
        } catch (e: AppError) {
            // Already mapped errors pass through unchanged
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Submit a word search game result.
     */
    suspend fun submitWordSearchResult(request: WordSearchResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            // Follows the same pattern as the other submit methods: POST the request as JSON, map
            // a non-2xx status, then decode.
            try {
                val response = httpClient.post("$baseUrl/api/mini-games/word-search/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                if (!response.status.isSuccess()) {
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                // Deserialization errors here escape to parseNetworkError, not parseHttpError,
                // because the status was already a success.
                response.body<MiniGameResultResponse>()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }

    suspend fun generateHangman(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): HangmanSession = withContext(Dispatchers.Default) {
        try {
            // prepareGet builds an HttpStatement, and execute() sends it; the HttpResponse it
            // returns is checked and decoded like the get results in the other methods.
            val response: HttpResponse = httpClient.prepareGet("$baseUrl/api/mini-games/hangman/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                // With the defaults the query is count=10&difficulty=MEDIUM, plus challengeId only
                // when it is not null.
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }.execute()

            if (!response.status.isSuccess()) {
                // An unreadable error body is passed on as null
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Decoded only after the status check, so a hangman session is built from 2xx bodies
            // alone.
            response.body<HangmanSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    // Submits mini-game results to the server.
    suspend fun submitHangmanResult(
        request: HangmanResultRequest
    ): MiniGameResultResponse = withContext(Dispatchers.Default) {
        // Posts the hangman result; the error branch below reads the body in a single expression
        // and uses null when reading fails.
        try {
            val response: HttpResponse = httpClient.post(
                "$baseUrl/api/mini-games/hangman/result"
            ) {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try { response.bodyAsText() } catch (_: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // The decoded response is the lambda's last expression and thus the method's result.
            response.body<MiniGameResultResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Generate a Picture Match mini-game session.
     *
     * @param count Number of rounds (default 10)
     * @param difficulty Difficulty level (default MEDIUM)
     * @param challengeId Optional ID of an existing challenge
     * @return the generated PictureMatchSession
     */
    suspend fun generatePictureMatch(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): PictureMatchSession = withContext(Dispatchers.Default) {
        try {
            // The URL is set inside the builder with url() instead of being passed to get; let
            // then hands the response to an if expression that yields the session or throws.
            httpClient.get {
                url("$baseUrl/api/mini-games/picture-match/generate")
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                if (challengeId != null) {
                    parameter("challengeId", challengeId)
                }
                contentType(ContentType.Application.Json)
            }.let { response ->
                if (response.status.isSuccess()) {
                    // Decoding happens inside let, but a failure here is still caught by the outer
                    // try.
                    response.body<PictureMatchSession>()
                } else {
                    // The error body is optional; a failure to read it is ignored
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Отправить результат игры "Угадай по фото"
     * POST /api/mini-games/picture-match/result
     * 
     * @param request Результат игры
     * @return MiniGameResultResponse
     */
    suspend fun submitPictureMatchResult(request: PictureMatchResultRequest): MiniGameResultResponse {
        // The function body returns whatever withContext yields: the decoded response from the if
        // below, or a thrown error.
        return withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/api/mini-games/picture-match/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }
                
                // The success branch comes first, so a 2xx body is decoded without ever being read
                // as text.
                if (response.status.isSuccess()) {
                    response.body<MiniGameResultResponse>()
                } else {
                    // A failure to read the error body must not hide the HTTP error itself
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

    /**
     * Service for interacting with mini-game API endpoints
     */
    /**
     * Generate a new Wordle puzzle
     */
    suspend fun generateWordle(
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): GuessTheWordSession = withContext(Dispatchers.Default) {
        try {
            // The URL is held in a local before the call; the query carries only difficulty and an
            // optional challengeId, with no count.
            val url = "$baseUrl/api/mini-games/wordle/generate"
            val response = httpClient.get(url) {
                parameter("difficulty", difficulty.name)
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Wordle methods decode into GuessTheWord model types rather than the session and
            // result types named after the game.
            response.body<GuessTheWordSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Posts one guess and returns a GuessTheWordGuessResponse instead of the
     * MiniGameResultResponse that most submit calls return.
     */
    suspend fun submitWordleGuess(request: GuessTheWordGuessRequest): GuessTheWordGuessResponse = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.post("$baseUrl/api/mini-games/wordle/guess") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            // On 2xx the if expression yields the decoded guess response; otherwise it throws, so
            // no other value can come out.
            if (response.status.isSuccess()) {
                response.body<GuessTheWordGuessResponse>()
            } else {
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            // Re-throw AppError as-is
            throw e
        } catch (e: Exception) {
            // Convert other exceptions to AppError
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Отправляет результат игры Wordle на сервер
     * @param request Запрос с информацией о результате игры
     * @return Ответ сервера с результатом игры
     * @throws AppError в случае ошибки сети или ответа сервера
     */
    suspend fun submitWordleResult(
        request: GuessTheWordResultRequest
    ): GuessTheWordResultResponse = withContext(Dispatchers.Default) {
        // Returns GuessTheWordResultResponse rather than MiniGameResultResponse, so this result
        // has a different shape from the other submit methods.
        try {
            val response = httpClient.post("$baseUrl/api/mini-games/wordle/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Decoded only after the status check above.
            response.body<GuessTheWordResultResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Генерация одного набора для listening challenge.
     */
    suspend fun generateListeningChallenge(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): ListeningChallengeSession = withContext(Dispatchers.Default) {
        // With the defaults the query is count=10&difficulty=MEDIUM, plus challengeId when it is
        // not null.
        try {
            val response: HttpResponse = httpClient.get("$baseUrl/api/mini-games/listening-challenge/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // The failed read is caught without a name, and its null result still reaches
                // parseHttpError.
                val errorBody = try { response.bodyAsText() } catch (_: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<ListeningChallengeSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    // Sends a listening challenge result to the server and returns the parsed response or a mapped error.
    suspend fun submitListeningChallengeResult(
        request: ListeningChallengeResultRequest
    ): MiniGameResultResponse = withContext(Dispatchers.Default) {
        // Posts the listening result as JSON; a non-2xx status throws before anything is decoded.
        try {
            val response: HttpResponse = httpClient.post("$baseUrl/api/mini-games/listening-challenge/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // Only a 2xx response gets here; its body becomes the MiniGameResultResponse returned
            // to the caller.
            response.body<MiniGameResultResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Generate a fill-in-blank session
     *
     * @param count Number of sentences to generate (default: 10)
     * @param difficulty Game difficulty level (default: MEDIUM)
     * @param challengeId Optional challenge ID
     * @return FillInBlankSession with generated puzzles
     * @throws AppError for network or HTTP errors
     */
    suspend fun generateFillInBlankSession(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): FillInBlankSession = withContext(Dispatchers.Default) {
        // Fetches a fill-in-blank session; with the defaults the query is
        // count=10&difficulty=MEDIUM.
        try {
            val response: HttpResponse = httpClient.get("$baseUrl/api/mini-games/fill-in-blank/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                if (challengeId != null) {
                    parameter("challengeId", challengeId)
                }
                contentType(ContentType.Application.Json)
            }

            // The success check comes first, so the if expression's value is the decoded session,
            // and the else branch always throws.
            if (response.status.isSuccess()) {
                response.body<FillInBlankSession>()
            } else {
                // An unreadable error body is passed on as null
                val errorText = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                // errorText may be null when the body could not be read, and parseHttpError is
                // called with it either way.
                throw HttpErrorHandler.parseHttpError(response, errorText)
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun submitFillInBlankResult(
        request: FillInBlankResultRequest
    ): MiniGameResultResponse = withContext(Dispatchers.Default) {
        // Posts the fill-in-blank result; the catch variables are named error, but the mapping is
        // the same as in the other methods.
        try {
            val response = httpClient.post("$baseUrl/api/mini-games/fill-in-blank/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                // A failed read yields null, so the status is still reported through
                // parseHttpError.
                val bodyText = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, bodyText)
            }

            response.body<MiniGameResultResponse>()
        } catch (error: AppError) {
            throw error
        } catch (error: Exception) {
            throw HttpErrorHandler.parseNetworkError(error)
        }
    }

    // Matching Pairs mini-game endpoints
    suspend fun generateMatchingPairs(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): MatchingPairsSession {
        // The function body returns the value of withContext, which is the decoded session or a
        // thrown error.
        return withContext(Dispatchers.Default) {
            try {
                val response: HttpResponse = httpClient.get("$baseUrl/api/mini-games/matching-pairs/generate") {
                    parameter("count", count)
                    parameter("difficulty", difficulty.name)
                    // challengeId is sent only when it is not null.
                    challengeId?.let { parameter("challengeId", it) }
                    contentType(ContentType.Application.Json)
                }

                if (!response.status.isSuccess()) {
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (_: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                // Reached only for a 2xx status; the body is decoded as MatchingPairsSession.
                response.body<MatchingPairsSession>()

            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }

    /**
     * Posts the matching-pairs result as JSON and maps failures the same way as the other submit
     * methods.
     */
    suspend fun submitMatchingPairsResult(request: MatchingPairsResultRequest): MiniGameResultResponse = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.post("$baseUrl/api/mini-games/matching-pairs/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                // Try to parse error message from body
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // return@withContext hands the decoded response out of the lambda, matching the value
            // the last expression would give.
            return@withContext response.body<MiniGameResultResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Generates a Spelling Bee session with the given parameters.
     *
     * @param count Number of items requested for the session
     * @param difficulty Game difficulty level
     * @param challengeId Optional challenge ID; sent only when not null
     * @return the generated SpellingBeeSession
     */
    suspend fun generateSpellingBee(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): SpellingBeeSession = withContext(Dispatchers.Default) {
        try {
            // As in generatePictureMatch, the URL is set inside the builder with url(); the other
            // parameters follow the usual count, difficulty and optional challengeId.
            val response = httpClient.get {
                url("$baseUrl/api/mini-games/spelling-bee/generate")
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                if (challengeId != null) parameter("challengeId", challengeId)
                contentType(ContentType.Application.Json)
            }

            // A non-2xx status is turned into the error from parseHttpError, whether or not the
            // body text could be read.
            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (_: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Decoded into SpellingBeeSession only after a successful status.
            response.body<SpellingBeeSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    // Submits a spelling bee result and turns failures into app errors.
    suspend fun submitSpellingBeeResult(request: SpellingBeeResultRequest): MiniGameResultResponse = withContext(Dispatchers.Default) {
        // POSTs the spelling-bee result and returns the decoded MiniGameResultResponse.
        try {
            val response: HttpResponse = httpClient.post("$baseUrl/api/mini-games/spelling-bee/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            if (response.status.isSuccess()) {
                // body() infers MiniGameResultResponse from the declared return type, because the
                // if expression is the lambda's result.
                response.body()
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

    /**
     * Generate a filtered Locate the Place session.
     */
    suspend fun generateLocatePlace(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM
    ): LocatePlaceSession = withContext(Dispatchers.Default) {
        // Unlike most generators, this one takes no challengeId, so the query is only count and
        // difficulty, count=10&difficulty=MEDIUM by default.
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/locate-place/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                contentType(ContentType.Application.Json)
            }

            // Errors follow the shared path: read the text if possible, then throw what
            // parseHttpError returns.
            if (!response.status.isSuccess()) {
                val errorText = try { 
                    response.bodyAsText() 
                } catch (e: Exception) { 
                    null 
                }
                throw HttpErrorHandler.parseHttpError(response, errorText)
            }

            // Decoded into LocatePlaceSession after the status check.
            response.body<LocatePlaceSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * mode is sent unchanged as a query parameter, defaulting to the string MCQ, and no
     * challengeId is sent.
     */
    suspend fun generateNamePlace(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        mode: String = "MCQ"
    ): NamePlaceSession = withContext(Dispatchers.Default) {
        try {
            // prepareGet plus execute() sends the request, as in generateHangman, and yields an
            // HttpResponse that is handled like the others.
            val response = httpClient.prepareGet("$baseUrl/api/mini-games/name-place/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                parameter("mode", mode)
                contentType(ContentType.Application.Json)
            }.execute()

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (_: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Reached only on 2xx; the body is decoded as NamePlaceSession.
            response.body<NamePlaceSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Client-side service for the mini-game REST API.
     *
     * Covers the Name-Place-Animal-Thing mini-game:
     * [submitNamePlaceResult].
     *
     * All methods propagate [AppError] on failure.
     *
     * @param httpClient Configured Ktor [HttpClient].
     * @param baseUrl    Base URL of the backend server, e.g. "https://api.example.com".
     */
    // -------------------------------------------------------------------
    // POST /api/mini-games/name-place/result — submit mini-game result
    // -------------------------------------------------------------------

    /**
     * Submits the result of a Name-Place-Animal-Thing mini-game round.
     *
     * @param request [NamePlaceResultRequest] describing the round's result.
     * @return [MiniGameResultResponse] returned by the server.
     * @throws AppError on any failure.
     */
    suspend fun submitNamePlaceResult(request: NamePlaceResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            // Posts the name-place result; any failure in sending, reading or decoding ends in one
            // of the two catch branches.
            try {
                val response = httpClient.post("$baseUrl/api/mini-games/name-place/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }
                // The if expression is the lambda's value: the decoded response on success, or a
                // thrown error from parseHttpError.
                if (response.status.isSuccess()) {
                    response.body<MiniGameResultResponse>()
                } else {
                    val body = try { response.bodyAsText() } catch (e: Exception) { null }
                    throw HttpErrorHandler.parseHttpError(response, body)
                }
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }

    /**
     * Fetches high scores, filtered by game type when one is given.
     */
    suspend fun getHighScores(gameType: MiniGameType? = null): List<MiniGameHighScore> =
        withContext(Dispatchers.Default) {
            try {
                val response = httpClient.get("$baseUrl/api/mini-games/high-scores") {
                    // A null gameType sends no gameType parameter at all; otherwise the enum's
                    // name is sent.
                    gameType?.let { parameter("gameType", it.name) }
                    contentType(ContentType.Application.Json)
                }

                if (!response.status.isSuccess()) {
                    // An unreadable error body is passed on as null
                    val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                // body() decodes into List<MiniGameHighScore>, the type inferred from the declared
                // return type.
                response.body()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }

    /**
     * Submits the result of a locate-place game.
     */
    suspend fun submitLocatePlaceResult(request: LocatePlaceResultRequest): MiniGameResultResponse = withContext(Dispatchers.Default) {
        // Posts the locate-place result as JSON; placed after getHighScores, but it follows the
        // same flow as every other submit method.
        try {
            val response = httpClient.post("$baseUrl/api/mini-games/locate-place/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                // parseHttpError gets the response and the text read above, which is null if
                // reading failed.
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // The body is decoded only after a successful status, so a MiniGameResultResponse
            // always comes from a 2xx reply.
            response.body<MiniGameResultResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
