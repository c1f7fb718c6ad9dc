package app.pairing

/** Pairing cannot go on with the current code; [message] tells the user what to do. */
class PairingException(message: String) : Exception(message)
