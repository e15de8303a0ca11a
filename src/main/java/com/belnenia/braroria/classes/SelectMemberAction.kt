/*
 * Zero-argument callback bound to one member: invoking it stores that member in the shared mutable
 * selection, replacing any earlier value.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.ClassMemberData

internal class SelectMemberAction(
    private val member: ClassMemberData,
    private val selectedMember: MutableState<ClassMemberData?>,
) : () -> Unit {
    override fun invoke() {
        selectedMember.value = member
    }
}
