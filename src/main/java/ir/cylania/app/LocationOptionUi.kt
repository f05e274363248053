package ir.cylania.app

/**
 * A province or city the request composer offers; id is what the payload sends.
 */
internal data class LocationOptionUi(
    val id: Int,
    val name: String,
)
