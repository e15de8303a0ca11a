// Stand-in for the Phosphor icon library (com.adamglin:phosphor-icon), which no registry serves:
// the "Regular" icon set, reached as PhosphorIcons.Regular; its icons are extension properties.
package com.adamglin.phosphoricons

object Regular
