package app.pairing

/**
 * Screen state for pairing: code, loading, paired, error and notice.
 */
data class PairingUiState(
    val code: String? = null,
    val isLoading: Boolean = false,
    val isPaired: Boolean = false,
    val error: String? = null,
    val notice: String? = null
)
