package ovh.simplyconnect.gateway.data.local

/** String states of a command. */
object CommandState {
    /**
     * States are stored as plain strings, so renaming a value breaks already stored rows.
     */
    const val RECEIVED = "RECEIVED"
    const val SENDING = "SENDING"
    const val TERMINAL = "TERMINAL"
}
