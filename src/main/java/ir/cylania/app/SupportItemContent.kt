/*
 * Draws the support ticket card for a lazy-list index, which must lie within items.
 */
package ir.cylania.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SupportItemContent(
    private val items: List<SupportTicketUi>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        SupportTicketCard(items[index])
    }
}
