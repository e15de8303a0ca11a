/*
 * Maps each mascot pose to exactly one drawable from the generated Compose resource class. Callers
 * pick a pose by constant, and MascotImage in MascotKt.kt draws it. MascotImage also turns the
 * constant's name into its default accessibility text, so renaming an entry changes what screen
 * readers announce.
 */
package com.belnenia.braroria.components

import braroria.composeapp.generated.resources.*
import org.jetbrains.compose.resources.DrawableResource

/**
 * Mascot characters, each backed by a drawable resource.
 */
enum class Mascot(val resource: DrawableResource) {
    // Learning States
    THINKING(Res.drawable.mascot_thinking),
    /**
     * Entries carry only a resource, and the group comments have no effect on behaviour. values()
     * and ordinal follow declaration order, so reordering entries shifts any ordinal-based lookup.
     */
    CORRECT(Res.drawable.mascot_correct),
    INCORRECT(Res.drawable.mascot_incorrect),
    TRY_AGAIN(Res.drawable.mascot_try_again),
    ALMOST(Res.drawable.mascot_almost),
    PERFECT(Res.drawable.mascot_perfect),

    // Helping States
    HINT(Res.drawable.mascot_hint),
    CONFUSED(Res.drawable.mascot_confused),
    SPEAKING(Res.drawable.mascot_speaking),
    LISTENING(Res.drawable.mascot_listening),

    // Activity States
    WRITING(Res.drawable.mascot_writing),
    READING(Res.drawable.mascot_reading),
    BUILDING(Res.drawable.mascot_building),
    SEARCHING(Res.drawable.mascot_searching),
    /**
     * Each Res.drawable accessor is generated from a drawable file. A new entry therefore needs an
     * image under the matching file name, or the accessor does not exist and the build fails.
     */
    SPELLING(Res.drawable.mascot_spelling),

    // Achievement States
    STREAK(Res.drawable.mascot_streak),
    ACHIEVEMENT(Res.drawable.mascot_achievement),
    CELEBRATING(Res.drawable.mascot_celebrating),
    CHAMPION(Res.drawable.mascot_champion),

    // Competition States
    DEFEATED(Res.drawable.mascot_defeated),
    RACING(Res.drawable.mascot_racing),
    CHALLENGING(Res.drawable.mascot_challenging),

    // Social States
    WELCOME(Res.drawable.mascot_welcome),
    RETURNING(Res.drawable.mascot_returning),
    ENCOURAGING(Res.drawable.mascot_encouraging),
    WAVING(Res.drawable.mascot_waving),
    SLEEPING(Res.drawable.mascot_sleeping),
    POINTING(Res.drawable.mascot_pointing),
    /**
     * MascotImage lowercases the name and turns each underscore into a space, so by default
     * FIRST_STEP is described as "first step".
     */
    FIRST_STEP(Res.drawable.mascot_first_step),

    // Emotions
    LOVE(Res.drawable.mascot_love),
    PROUD(Res.drawable.mascot_proud),
    SURPRISED(Res.drawable.mascot_surprised),
    FRUSTRATED(Res.drawable.mascot_frustrated),
    DETERMINED(Res.drawable.mascot_determined),
    RELIEVED(Res.drawable.mascot_relieved),
    HAPPY(Res.drawable.mascot_happy),
    CURIOUS(Res.drawable.mascot_curious),
    SHY(Res.drawable.mascot_shy),

    // Group & Education States
    GROUP(Res.drawable.mascot_group),
    TEACHING(Res.drawable.mascot_teaching),
    CHEERING(Res.drawable.mascot_cheering),
    SHARING(Res.drawable.mascot_sharing),
    CLASSROOM(Res.drawable.mascot_classroom),
    STORYTELLER(Res.drawable.mascot_storyteller),
    AROUND_TABLE(Res.drawable.mascot_around_table),

    // Cornwall-Specific States
    ST_PIRANS_FLAG(Res.drawable.mascot_st_pirans_flag),
    PASTY(Res.drawable.mascot_pasty),
    MINER(Res.drawable.mascot_miner),
    STANDING_STONE(Res.drawable.mascot_standing_stone),
    ST_PIRANS_DAY(Res.drawable.mascot_st_pirans_day),

    // Seasonal & Celebration States
    CHRISTMAS(Res.drawable.mascot_christmas),
    BIRTHDAY(Res.drawable.mascot_birthday),

    // Additional States
    LOADING(Res.drawable.mascot_loading),
    ERROR(Res.drawable.mascot_error),
    EMPTY(Res.drawable.mascot_empty),
    OFFLINE(Res.drawable.mascot_offline),

    // Additional Expressive States
    DOWNLOADING(Res.drawable.mascot_downloading),
    SINGING(Res.drawable.mascot_singing),
    ON_PHONE(Res.drawable.mascot_on_phone),
    /**
     * Kotlin allows a trailing comma after the last entry, so new entries can be appended without
     * editing this line.
     */
    WATCHING(Res.drawable.mascot_watching),
}
