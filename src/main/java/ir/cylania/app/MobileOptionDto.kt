package ir.cylania.app

/**
 * One request option from bootstrap: the value sent back to the server and the label shown.
 */
data class MobileOptionDto(
    val value: String,
    val label: String,
)
