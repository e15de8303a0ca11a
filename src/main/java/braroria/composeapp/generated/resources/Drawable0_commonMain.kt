/*
 * Declares one DrawableResource per PNG image as an internal extension property on Res.drawable,
 * and a function that copies them all into a caller's map. Each property is built lazily on first
 * read and returns the same instance afterwards. It pairs an id of the form "drawable:<name>" with
 * a single ResourceItem whose path is MD plus "drawable/<name>.png" and whose qualifier set is
 * empty. The collector reads every property, so calling it forces all of them to be built, and it
 * keys each entry by the bare name. Each name thus appears four times per image: property, id,
 * file path and map key.
 */
package braroria.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Common prefix for every drawable path in this file. Each path is this prefix plus
 * "drawable/<name>.png", so app_icon resolves to
 * "composeResources/braroria.composeapp.generated.resources/drawable/app_icon.png". Changing the
 * prefix moves every lookup below at once. It must keep its trailing slash, because the paths
 * append "drawable/" with no separator of their own.
 */
private const val MD: String = "composeResources/braroria.composeapp.generated.resources/"

@delegate:ResourceContentHash(hash = -1459535740)
internal val Res.drawable.app_icon: DrawableResource by lazy {
      // The set holds one ResourceItem, so there is no alternative variant to choose from. Its
      // empty qualifier set carries no locale, theme or density conditions, so this one file is
      // the only candidate for the resource. The id keeps the "drawable:" type prefix, while the
      // collector below keys the same image as plain "app_icon".
      DrawableResource("drawable:app_icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/app_icon.png", -1, -1),
      ))
    }

/**
 * From here on every entry repeats the app_icon shape with only the name and hash changed, so
 * mascot_achievement resolves to MD followed by "drawable/mascot_achievement.png". A new image is
 * added by copying one block and changing the name in its property, its id and its path together.
 */
@delegate:ResourceContentHash(hash = -695496362)
internal val Res.drawable.mascot_achievement: DrawableResource by lazy {
      DrawableResource("drawable:mascot_achievement", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_achievement.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1594727744)
internal val Res.drawable.mascot_almost: DrawableResource by lazy {
      DrawableResource("drawable:mascot_almost", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_almost.png", -1, -1),
      ))
    }

/**
 * Underscores in multi-word names stay as they are in the id, the file name and the map key,
 * giving "drawable:mascot_around_table" and "mascot_around_table.png". Nothing converts them to
 * another separator, so the packaged PNG must carry the same underscores.
 */
@delegate:ResourceContentHash(hash = 1753396448)
internal val Res.drawable.mascot_around_table: DrawableResource by lazy {
      DrawableResource("drawable:mascot_around_table", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_around_table.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1784211266)
internal val Res.drawable.mascot_birthday: DrawableResource by lazy {
      DrawableResource("drawable:mascot_birthday", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_birthday.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1581715971)
internal val Res.drawable.mascot_building: DrawableResource by lazy {
      DrawableResource("drawable:mascot_building", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_building.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -669752159)
internal val Res.drawable.mascot_celebrating: DrawableResource by lazy {
      DrawableResource("drawable:mascot_celebrating", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_celebrating.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -346587697)
internal val Res.drawable.mascot_challenging: DrawableResource by lazy {
      DrawableResource("drawable:mascot_challenging", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_challenging.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -672857162)
internal val Res.drawable.mascot_champion: DrawableResource by lazy {
      DrawableResource("drawable:mascot_champion", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_champion.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1822604153)
internal val Res.drawable.mascot_cheering: DrawableResource by lazy {
      DrawableResource("drawable:mascot_cheering", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_cheering.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 3019130)
internal val Res.drawable.mascot_christmas: DrawableResource by lazy {
      // Apart from the name, the lazy body of each entry is identical, so any change to the
      // ResourceItem arguments, such as adding a qualifier, has to be repeated in every block
      // rather than made once.
      DrawableResource("drawable:mascot_christmas", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_christmas.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 700764651)
internal val Res.drawable.mascot_classroom: DrawableResource by lazy {
      DrawableResource("drawable:mascot_classroom", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_classroom.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -116170086)
internal val Res.drawable.mascot_confused: DrawableResource by lazy {
      DrawableResource("drawable:mascot_confused", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_confused.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1461282825)
internal val Res.drawable.mascot_correct: DrawableResource by lazy {
      DrawableResource("drawable:mascot_correct", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_correct.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 476260101)
internal val Res.drawable.mascot_curious: DrawableResource by lazy {
      DrawableResource("drawable:mascot_curious", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_curious.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 171160823)
internal val Res.drawable.mascot_defeated: DrawableResource by lazy {
      DrawableResource("drawable:mascot_defeated", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_defeated.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1578238088)
internal val Res.drawable.mascot_determined: DrawableResource by lazy {
      DrawableResource("drawable:mascot_determined", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_determined.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -631753093)
internal val Res.drawable.mascot_downloading: DrawableResource by lazy {
      DrawableResource("drawable:mascot_downloading", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_downloading.png", -1, -1),
      ))
    }

/**
 * The lazy block builds its set and ResourceItem only once. If the first read throws, lazy stores
 * no value, so the next read runs the block again instead of returning a cached failure.
 */
@delegate:ResourceContentHash(hash = -896416187)
internal val Res.drawable.mascot_empty: DrawableResource by lazy {
      DrawableResource("drawable:mascot_empty", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_empty.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1704308024)
internal val Res.drawable.mascot_encouraging: DrawableResource by lazy {
      DrawableResource("drawable:mascot_encouraging", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_encouraging.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1232050391)
internal val Res.drawable.mascot_error: DrawableResource by lazy {
      DrawableResource("drawable:mascot_error", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_error.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1671602397)
internal val Res.drawable.mascot_first_step: DrawableResource by lazy {
      DrawableResource("drawable:mascot_first_step", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_first_step.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 877511592)
internal val Res.drawable.mascot_frustrated: DrawableResource by lazy {
      DrawableResource("drawable:mascot_frustrated", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_frustrated.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1191061332)
internal val Res.drawable.mascot_group: DrawableResource by lazy {
      DrawableResource("drawable:mascot_group", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_group.png", -1, -1),
      ))
    }

/**
 * The path is an ordinary string template with no check in this code, so a renamed or missing
 * mascot_happy.png still compiles. The mismatch can only show up when something later tries to
 * load the item.
 */
@delegate:ResourceContentHash(hash = -973344101)
internal val Res.drawable.mascot_happy: DrawableResource by lazy {
      DrawableResource("drawable:mascot_happy", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_happy.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -806790373)
internal val Res.drawable.mascot_hint: DrawableResource by lazy {
      DrawableResource("drawable:mascot_hint", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_hint.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1646154946)
internal val Res.drawable.mascot_incorrect: DrawableResource by lazy {
      DrawableResource("drawable:mascot_incorrect", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_incorrect.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1833757672)
internal val Res.drawable.mascot_listening: DrawableResource by lazy {
      DrawableResource("drawable:mascot_listening", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_listening.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -129591012)
internal val Res.drawable.mascot_loading: DrawableResource by lazy {
      DrawableResource("drawable:mascot_loading", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_loading.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1032296051)
internal val Res.drawable.mascot_love: DrawableResource by lazy {
      DrawableResource("drawable:mascot_love", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_love.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -752838355)
internal val Res.drawable.mascot_miner: DrawableResource by lazy {
      DrawableResource("drawable:mascot_miner", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_miner.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -871167896)
internal val Res.drawable.mascot_offline: DrawableResource by lazy {
      DrawableResource("drawable:mascot_offline", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_offline.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -831130051)
internal val Res.drawable.mascot_on_phone: DrawableResource by lazy {
      DrawableResource("drawable:mascot_on_phone", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_on_phone.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 776766377)
internal val Res.drawable.mascot_pasty: DrawableResource by lazy {
      DrawableResource("drawable:mascot_pasty", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_pasty.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -892030781)
internal val Res.drawable.mascot_perfect: DrawableResource by lazy {
      DrawableResource("drawable:mascot_perfect", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_perfect.png", -1, -1),
      ))
    }

/**
 * Like every property here, this one is internal, so only code in the same module can read
 * Res.drawable.mascot_pointing. The collector's map offers the same instance by name to whoever
 * supplies the map.
 */
@delegate:ResourceContentHash(hash = -1739362948)
internal val Res.drawable.mascot_pointing: DrawableResource by lazy {
      DrawableResource("drawable:mascot_pointing", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_pointing.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 182866464)
internal val Res.drawable.mascot_proud: DrawableResource by lazy {
      DrawableResource("drawable:mascot_proud", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_proud.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -651644356)
internal val Res.drawable.mascot_racing: DrawableResource by lazy {
      DrawableResource("drawable:mascot_racing", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_racing.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -292215082)
internal val Res.drawable.mascot_reading: DrawableResource by lazy {
      DrawableResource("drawable:mascot_reading", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_reading.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -612417354)
internal val Res.drawable.mascot_relieved: DrawableResource by lazy {
      DrawableResource("drawable:mascot_relieved", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_relieved.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1470936570)
internal val Res.drawable.mascot_returning: DrawableResource by lazy {
      DrawableResource("drawable:mascot_returning", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_returning.png", -1, -1),
      ))
    }

/**
 * The id and path are written as literals rather than derived from the property name. Renaming
 * this property alone therefore leaves "drawable:mascot_searching", mascot_searching.png and the
 * collector's key all on the old string.
 */
@delegate:ResourceContentHash(hash = 460016755)
internal val Res.drawable.mascot_searching: DrawableResource by lazy {
      DrawableResource("drawable:mascot_searching", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_searching.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -133554870)
internal val Res.drawable.mascot_sharing: DrawableResource by lazy {
      DrawableResource("drawable:mascot_sharing", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_sharing.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1166229094)
internal val Res.drawable.mascot_shy: DrawableResource by lazy {
      DrawableResource("drawable:mascot_shy", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_shy.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1920018562)
internal val Res.drawable.mascot_singing: DrawableResource by lazy {
      DrawableResource("drawable:mascot_singing", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_singing.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1228881302)
internal val Res.drawable.mascot_sleeping: DrawableResource by lazy {
      DrawableResource("drawable:mascot_sleeping", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_sleeping.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1797904211)
internal val Res.drawable.mascot_speaking: DrawableResource by lazy {
      DrawableResource("drawable:mascot_speaking", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_speaking.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 134176480)
internal val Res.drawable.mascot_spelling: DrawableResource by lazy {
      DrawableResource("drawable:mascot_spelling", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_spelling.png", -1, -1),
      ))
    }

/**
 * mascot_st_pirans_day and mascot_st_pirans_flag share a prefix but are separate entries, each
 * with its own id, file and hash annotation, and nothing here links one to the other.
 */
@delegate:ResourceContentHash(hash = -1859879040)
internal val Res.drawable.mascot_st_pirans_day: DrawableResource by lazy {
      DrawableResource("drawable:mascot_st_pirans_day", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_st_pirans_day.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 606530684)
internal val Res.drawable.mascot_st_pirans_flag: DrawableResource by lazy {
      DrawableResource("drawable:mascot_st_pirans_flag", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_st_pirans_flag.png", -1, -1),
      ))
    }

/**
 * The entries follow ASCII name order, which puts the st_pirans names before mascot_standing_stone
 * because '_' sorts before 'a'. The order has no effect on what each property returns or on the
 * map's contents. It only lets the property list and the put list be compared line by line.
 */
@delegate:ResourceContentHash(hash = 1180675954)
internal val Res.drawable.mascot_standing_stone: DrawableResource by lazy {
      DrawableResource("drawable:mascot_standing_stone", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_standing_stone.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -2115772223)
internal val Res.drawable.mascot_storyteller: DrawableResource by lazy {
      DrawableResource("drawable:mascot_storyteller", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_storyteller.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 321876265)
internal val Res.drawable.mascot_streak: DrawableResource by lazy {
      DrawableResource("drawable:mascot_streak", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_streak.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -461180276)
internal val Res.drawable.mascot_surprised: DrawableResource by lazy {
      DrawableResource("drawable:mascot_surprised", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_surprised.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1490041059)
internal val Res.drawable.mascot_teaching: DrawableResource by lazy {
      DrawableResource("drawable:mascot_teaching", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_teaching.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 1433674462)
internal val Res.drawable.mascot_thinking: DrawableResource by lazy {
      DrawableResource("drawable:mascot_thinking", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_thinking.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = 604218816)
internal val Res.drawable.mascot_try_again: DrawableResource by lazy {
      DrawableResource("drawable:mascot_try_again", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_try_again.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1676868861)
internal val Res.drawable.mascot_watching: DrawableResource by lazy {
      DrawableResource("drawable:mascot_watching", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_watching.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1948818309)
internal val Res.drawable.mascot_waving: DrawableResource by lazy {
      DrawableResource("drawable:mascot_waving", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_waving.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(hash = -1523865219)
internal val Res.drawable.mascot_welcome: DrawableResource by lazy {
      DrawableResource("drawable:mascot_welcome", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_welcome.png", -1, -1),
      ))
    }

/**
 * mascot_writing is the last property, and its map entry is also the last put, so the two lists
 * end together: 61 properties and 61 puts.
 */
@delegate:ResourceContentHash(hash = 1894634002)
internal val Res.drawable.mascot_writing: DrawableResource by lazy {
      DrawableResource("drawable:mascot_writing", setOf(
        ResourceItem(setOf(), "${MD}drawable/mascot_writing.png", -1, -1),
      ))
    }

/**
 * Fills a caller-owned map and returns nothing, and code calling it must opt in to
 * InternalResourceApi. Entries already in the map under other keys are left alone. Any existing
 * value under one of these keys is replaced, since MutableMap.put overwrites. Calling it again on
 * the same map changes nothing, because each property returns the instance it built the first
 * time. An empty map ends up with exactly 61 entries, one per property above.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Reading Res.drawable.app_icon here runs its lazy block if nothing has read it yet. The first
  // call of this function therefore builds every resource in the file, one after another on the
  // calling thread.
  map.put("app_icon", Res.drawable.app_icon)
  map.put("mascot_achievement", Res.drawable.mascot_achievement)
  map.put("mascot_almost", Res.drawable.mascot_almost)
  map.put("mascot_around_table", Res.drawable.mascot_around_table)
  map.put("mascot_birthday", Res.drawable.mascot_birthday)
  map.put("mascot_building", Res.drawable.mascot_building)
  map.put("mascot_celebrating", Res.drawable.mascot_celebrating)
  map.put("mascot_challenging", Res.drawable.mascot_challenging)
  map.put("mascot_champion", Res.drawable.mascot_champion)
  map.put("mascot_cheering", Res.drawable.mascot_cheering)
  map.put("mascot_christmas", Res.drawable.mascot_christmas)
  map.put("mascot_classroom", Res.drawable.mascot_classroom)
  map.put("mascot_confused", Res.drawable.mascot_confused)
  map.put("mascot_correct", Res.drawable.mascot_correct)
  map.put("mascot_curious", Res.drawable.mascot_curious)
  map.put("mascot_defeated", Res.drawable.mascot_defeated)
  map.put("mascot_determined", Res.drawable.mascot_determined)
  map.put("mascot_downloading", Res.drawable.mascot_downloading)
  map.put("mascot_empty", Res.drawable.mascot_empty)
  map.put("mascot_encouraging", Res.drawable.mascot_encouraging)
  map.put("mascot_error", Res.drawable.mascot_error)
  map.put("mascot_first_step", Res.drawable.mascot_first_step)
  map.put("mascot_frustrated", Res.drawable.mascot_frustrated)
  map.put("mascot_group", Res.drawable.mascot_group)
  map.put("mascot_happy", Res.drawable.mascot_happy)
  map.put("mascot_hint", Res.drawable.mascot_hint)
  map.put("mascot_incorrect", Res.drawable.mascot_incorrect)
  map.put("mascot_listening", Res.drawable.mascot_listening)
  map.put("mascot_loading", Res.drawable.mascot_loading)
  map.put("mascot_love", Res.drawable.mascot_love)
  map.put("mascot_miner", Res.drawable.mascot_miner)
  map.put("mascot_offline", Res.drawable.mascot_offline)
  map.put("mascot_on_phone", Res.drawable.mascot_on_phone)
  // Keys are bare names without the "drawable:" prefix, so "mascot_pasty" matches this entry while
  // "drawable:mascot_pasty" matches no key this function adds.
  map.put("mascot_pasty", Res.drawable.mascot_pasty)
  map.put("mascot_perfect", Res.drawable.mascot_perfect)
  map.put("mascot_pointing", Res.drawable.mascot_pointing)
  map.put("mascot_proud", Res.drawable.mascot_proud)
  map.put("mascot_racing", Res.drawable.mascot_racing)
  map.put("mascot_reading", Res.drawable.mascot_reading)
  map.put("mascot_relieved", Res.drawable.mascot_relieved)
  map.put("mascot_returning", Res.drawable.mascot_returning)
  map.put("mascot_searching", Res.drawable.mascot_searching)
  map.put("mascot_sharing", Res.drawable.mascot_sharing)
  map.put("mascot_shy", Res.drawable.mascot_shy)
  map.put("mascot_singing", Res.drawable.mascot_singing)
  map.put("mascot_sleeping", Res.drawable.mascot_sleeping)
  map.put("mascot_speaking", Res.drawable.mascot_speaking)
  map.put("mascot_spelling", Res.drawable.mascot_spelling)
  // Each key appears once. If two puts shared a key, the later put would silently replace the
  // earlier resource and one image would drop out of the map.
  map.put("mascot_st_pirans_day", Res.drawable.mascot_st_pirans_day)
  map.put("mascot_st_pirans_flag", Res.drawable.mascot_st_pirans_flag)
  map.put("mascot_standing_stone", Res.drawable.mascot_standing_stone)
  map.put("mascot_storyteller", Res.drawable.mascot_storyteller)
  map.put("mascot_streak", Res.drawable.mascot_streak)
  map.put("mascot_surprised", Res.drawable.mascot_surprised)
  map.put("mascot_teaching", Res.drawable.mascot_teaching)
  map.put("mascot_thinking", Res.drawable.mascot_thinking)
  map.put("mascot_try_again", Res.drawable.mascot_try_again)
  map.put("mascot_watching", Res.drawable.mascot_watching)
  map.put("mascot_waving", Res.drawable.mascot_waving)
  map.put("mascot_welcome", Res.drawable.mascot_welcome)
  // A new image also needs a line here. Without it, the property still works when read directly
  // but is absent from any map this function fills.
  map.put("mascot_writing", Res.drawable.mascot_writing)
}
