/*
 * Lists the three kinds a settings card can be.
 */
package settings

enum class SettingsCardType {
    TOGGLE,
    NAVIGATION,
    SELECTOR
}
