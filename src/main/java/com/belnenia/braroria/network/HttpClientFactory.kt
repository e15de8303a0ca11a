/*
 * Builds and caches one Ktor HttpClient that the network layer shares. It sets up JSON decoding,
 * logging to stdout, bearer auth and timeouts. The first read of instance or getInstance runs
 * createHttpClient, and later reads return the same object until reset closes it. Tokens come from
 * TokenManager: getCurrentToken supplies the first one and refreshToken is asked for a new one
 * after a 401. Because the auth plugin keeps the loaded token, a token issued later takes effect
 * only after a 401 or a reset.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.firebase.TokenManager
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Фабрика для создания и настройки HTTP клиента Ktor с Firebase аутентификацией
 */
object HttpClientFactory {
    
    /**
     * Null before the first access and after reset; the getter fills it on demand.
     */
    private var _instance: HttpClient? = null
    
    /**
     * Получить или создать HTTP клиент
     */
    val instance: HttpClient
        get() {
            if (_instance == null) {
                _instance = createHttpClient()
            }
            // The check above has just assigned the field if it was null, so the non-null
            // assertion holds on this path.
            return _instance!!
        }
    
    /**
     * The instance property already compiles to a JVM getter named getInstance, so this function
     * needs a different JVM name to avoid a signature clash.
     */
    @JvmName("sharedInstance")
    fun getInstance(): HttpClient = instance

    /**
     * Сбросить инстанс клиента
     */
    fun reset() {
        // Closing releases the engine's resources. The next access builds a fresh client, which
        // loads its token again through loadTokens.
        _instance?.close()
        _instance = null
    }
    
    /**
     * Создать HTTP клиент с конфигурацией
     */
    private fun createHttpClient(): HttpClient {
        return HttpClient {
        // Сериализация JSON
        install(ContentNegotiation) {
            // ignoreUnknownKeys lets responses with extra fields decode into smaller models
            // instead of failing.
            json(Json {
                prettyPrint = true
                isLenient = true
                ignoreUnknownKeys = true
            })
        }

        // Логирование для отладки
        install(io.ktor.client.plugins.logging.Logging) {
            level = io.ktor.client.plugins.logging.LogLevel.BODY
            logger = object : io.ktor.client.plugins.logging.Logger {
                override fun log(message: String) {
                    println("KtorHttpClient: $message")
                }
            }
            // Токен не попадает в лог
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }

        // Firebase Token Authentication
        install(Auth) {
            bearer {
                loadTokens {
                    // A null result means requests go out with no Authorization header at all.
                    val token = TokenManager.getCurrentToken()
                    
                    if (token != null) {
                        BearerTokens(accessToken = token, refreshToken = "")
                    } else {
                        null
                    }
                }
                refreshTokens {
                    try {
                        // Runs after a 401 response. Returning null leaves that 401 response for
                        // the caller to handle.
                        val newToken = TokenManager.refreshToken()
                        
                        if (newToken != null) {
                            BearerTokens(accessToken = newToken, refreshToken = "")
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        // The exception is swallowed, so a failed refresh shows up as the original
                        // 401 rather than a thrown error.
                        println("HttpClientFactory: Token refresh failed: ${e.message}")
                        null
                    }
                }
                // Токен отправляется сразу, без ожидания ответа 401
                sendWithoutRequest { true }
            }
        }

        // HTTP таймауты
        install(HttpTimeout) {
            // The request timeout bounds the whole exchange, the connect timeout bounds only
            // setting up the connection, and the socket timeout bounds the silence between
            // packets.
            requestTimeoutMillis = 30000 // 30 секунд
            connectTimeoutMillis = 15000 // 15 секунд
            socketTimeoutMillis = 30000 // 30 секунд
        }
        }
    }
}
