package com.belnenia.braroria.firebase

import kotlin.io.encoding.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Roles that count as teaching roles.
 */
private val TEACHING_ROLES = setOf("teacher", "admin", "super_admin")

/**
 * Decodes the payload of a Firebase ID token (a JWT) — no signature
 * verification; this is only for reading claims locally, never trusting them.
 * Returns the `role` claim, or null if the token is malformed or carries no
 * role claim.
 */
fun decodeFirebaseIdTokenRole(idToken: String): String? {
    val parts = idToken.split('.')
    // A JWT's payload is the second dot-separated segment; with no dot there is none and the role
    // is null.
    val payloadSegment = parts.getOrNull(1) ?: return null

    // JWT payloads are base64url-encoded WITHOUT padding — add it back before decoding.
    val padded = payloadSegment + "=".repeat((4 - payloadSegment.length % 4) % 4)
    val payloadBytes = runCatching {
        Base64.UrlSafe.decode(padded)
    }.getOrNull() ?: return null

    // Invalid UTF-8 JSON, a non-object payload or a non-primitive role all become null; a blank
    // role counts as none.
    return runCatching {
        val json = Json.parseToJsonElement(payloadBytes.decodeToString()).jsonObject
        json["role"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
    }.getOrNull()
}

/**
 * Exact, case-sensitive match against TEACHING_ROLES.
 */
fun isTeachingRole(role: String?): Boolean = role != null && role in TEACHING_ROLES
