package tre

import androidx.navigation.NavHostController
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData

// Side-effecting: Navigates for an assignment item
internal val mainScreenAssignmentItemNavigation: (
    item: AssignmentItemWithSubmissionData,
    navController: NavHostController
) -> Unit = ::navigateForAssignmentItem
