/*
 * Holds one immutable snapshot of the class detail screen: the class itself, its members,
 * assignments, leaderboard, peer challenges and challenge settings, plus loading, error,
 * friend-request and invite-dialog flags.
 */
package com.belnenia.braroria.classes

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.AssignmentSummaryData
import com.belnenia.braroria.model.ChallengeSettingsData
import com.belnenia.braroria.model.ClassData
import com.belnenia.braroria.model.ClassMemberData
import com.belnenia.braroria.model.FriendStatus
import com.belnenia.braroria.model.LeaderboardResponse
import com.belnenia.braroria.model.PeerChallengeData

/**
 * Every field has a default, so the no-argument instance is a valid empty starting state, and new
 * states can be made with the generated copy.
 */
data class ClassDetailState(
    val classData: ClassData? = null,
    val members: List<ClassMemberData> = emptyList(),
    val assignments: List<AssignmentSummaryData> = emptyList(),
    val leaderboard: LeaderboardResponse? = null,
    val challenges: List<PeerChallengeData> = emptyList(),
    val challengeSettings: ChallengeSettingsData? = null,
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val selectedMember: ClassMemberData? = null,
    val friendRequestStatus: FriendStatus? = null,
    val isSendingFriendRequest: Boolean = false,
    val showInviteDialog: Boolean = false,
    val isInviting: Boolean = false
)
