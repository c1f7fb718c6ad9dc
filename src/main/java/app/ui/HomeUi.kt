package app.ui

/** The launcher grid: the tiles to show, in display order. */
data class HomeUi(val apps: List<HomeTile>) {
    companion object {
        /** No tiles yet. */
        val Empty = HomeUi(emptyList())
        val EMPTY get() = Empty
    }
}

/** Orders tiles by [primary]; tiles it deems equal fall back to their package name. */
class PrimaryThenIdComparator(private val primary: Comparator<HomeTile>) : Comparator<HomeTile> {
    override fun compare(a: HomeTile, b: HomeTile): Int =
        primary.compare(a, b).takeIf { it != 0 } ?: a.pkg.compareTo(b.pkg)
}
