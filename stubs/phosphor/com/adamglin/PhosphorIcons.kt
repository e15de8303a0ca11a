// Stand-in for the Phosphor icon library (com.adamglin:phosphor-icon), which no registry serves:
// the entry object the app reaches its icons through, e.g. PhosphorIcons.Regular.Book.
package com.adamglin

object PhosphorIcons {
    val Regular: com.adamglin.phosphoricons.Regular get() = com.adamglin.phosphoricons.Regular
}
