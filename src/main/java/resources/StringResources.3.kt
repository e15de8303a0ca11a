package resources

import androidx.compose.runtime.Immutable

// Each string has a public getter and an internal setter.
@Immutable
class StringResources {
    // User-facing strings
    var reveal: String = ""
        internal set
    /**
     * Every string defaults to empty, so one that is never assigned shows as blank text instead of
     * failing.
     */
    var decline: String = ""
        internal set
    var accept: String = ""
        internal set
    var sendingEllipsis: String = ""
        internal set
    var challenge: String = ""
        internal set
    var exitGameTitle: String = ""
        internal set
    var exitGameMessage: String = ""
        internal set
    var exitGameConfirm: String = ""
        internal set
    var exitGameCancel: String = ""
        internal set
    var email: String = ""
        internal set
    var password: String = ""
        internal set
    var name: String = ""
        internal set
    var confirmPasswordLabel: String = ""
        internal set
    var emailPlaceholder: String = ""
        internal set
    var passwordPlaceholder: String = ""
        internal set
    var createAPassword: String = ""
        internal set
    var reenterYourPassword: String = ""
        internal set
    var yourFullName: String = ""
        internal set
    var showPassword: String = ""
        internal set
    var hidePassword: String = ""
        internal set
    var accountDetails: String = ""
        internal set
    var logout: String = ""
        internal set
    var deleteAccount: String = ""
        internal set
    var confirmDeleteAccount: String = ""
        internal set
    var confirmDeleteAccountMessage: String = ""
        internal set
    var confirmLogout: String = ""
        internal set
    var confirmLogoutMessage: String = ""
        internal set
    var resetProgress: String = ""
        internal set
    var confirmResetProgress: String = ""
        internal set
    var confirmResetProgressMessage: String = ""
        internal set
    var congratulationsCorrect: String = ""
        internal set
    var unluckyIncorrect: String = ""
        internal set

    var settings: String = ""
        internal set
    var account: String = ""
        internal set
    var subscription: String = ""
        internal set
    var changePassword: String = ""
        internal set
    var currentPassword: String = ""
        internal set
    var newPassword: String = ""
        internal set
    var confirmPassword: String = ""
        internal set
    /**
     * This is filled in alongside the labels, so it should come from the same language as the rest
     * of the instance.
     */
    var localeCode: String = ""
        internal set
    var language: String = ""
        internal set
    var currentlyEnglish: String = ""
        internal set
    var currentlyKernewek: String = ""
        internal set
    var theme: String = ""
        internal set
    var nightMode: String = ""
        internal set
    var duskMode: String = ""
        internal set
    var dayMode: String = ""
        internal set
    var privacy: String = ""
        internal set
    var analyticsTogglePrivacyHeading: String = ""
        internal set
    var analyticsToggleLabel: String = ""
        internal set
    var analyticsToggleDescription: String = ""
        internal set
    var cookieBannerTitle: String = ""
        internal set
    var cookieBannerMessage: String = ""
        internal set
    var cookieBannerAccept: String = ""
        internal set
    var cookieBannerReject: String = ""
        internal set
    var hiddenFromLeaderboards: String = ""
        internal set
    var visibleOnLeaderboards: String = ""
        internal set

    var progressSharing: String = ""
        internal set

    var progressSharingEnabled: String = ""
        internal set

    var progressSharingDisabled: String = ""
        internal set

    var browserNotifications: String = ""
        internal set

}
