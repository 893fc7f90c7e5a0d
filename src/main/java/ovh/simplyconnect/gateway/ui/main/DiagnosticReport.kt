/*
 * Builds a plain-text diagnostic report from a GatewayUiState snapshot, with sections in a fixed
 * order. Identifiers are cut to a short prefix, phone numbers keep only their last digits, and
 * error codes are capped in length, so the text reveals only part of each value.
 */
package ovh.simplyconnect.gateway.ui.main

import java.time.Instant

/**
 * The timestamp defaults to the current instant, so passing a fixed Instant gives repeatable
 * output.
 */
internal fun diagnosticReport(
    state: GatewayUiState,
    generatedAt: Instant = Instant.now(),
): String =
    buildString {
        appendLine("Simply Connect Gateway diagnostic report")
        appendLine("Generated: $generatedAt")
        appendLine("Device: ${state.deviceName}")
        appendLine("Paired: ${state.paired}")
        appendLine("Agent: ${state.agentId?.redactedId() ?: "not paired"}")
        appendLine(
            "Workspace: ${state.workspaceName ?: "not paired"} (${state.workspaceId?.redactedId() ?: "n/a"})",
        )
        appendLine("Runtime enabled: ${state.gatewayEnabled}")
        appendLine("Default SMS role: ${state.defaultSmsRole}")
        appendLine("Permissions and system access:")
        // An empty list prints "- unavailable" and the loop below adds nothing; any other list
        // prints one line per entry.
        if (state.permissions.isEmpty()) {
            appendLine("- unavailable")
        }
        state.permissions.forEach { status ->
            appendLine("- ${status.key}: ${status.state}; required=${status.required}")
        }
        // A null reachability result prints "not tested" rather than true or false.
        appendLine("Public API reachable: ${state.serverReachable ?: "not tested"}")
        appendLine(
            "Pending commands/events/inbound: ${state.pendingCommands}/${state.pendingEvents}/${state.pendingInbound}",
        )
        appendLine("Last manual sync: ${state.lastSyncAt ?: "never"}")
        appendLine("SIM slots:")
        state.subscriptions.forEach { subscription ->
            val phone = state.phoneNumbers[subscription.subscriptionId].redactedPhone()
            appendLine("- slot ${subscription.slotIndex}: ${subscription.displayName}; number $phone")
        }
        appendLine("Recent diagnostic error codes:")
        if (state.recentErrors.isEmpty()) {
            appendLine("- none")
        }
        state.recentErrors.forEach { error ->
            appendLine("- ${error.occurredAt}: ${error.errorCode.take(MAX_ERROR_CODE_LENGTH)}")
        }
    }

private const val MAX_ERROR_CODE_LENGTH = 120
private const val ID_VISIBLE_LENGTH = 8
private const val PHONE_VISIBLE_DIGITS = 3

/**
 * Returns the first 8 characters plus an ellipsis, so "abcdef123456" becomes "abcdef12…"; an ID of
 * 8 characters or fewer becomes "***" entirely, because its prefix would be the whole value.
 */
private fun String.redactedId(): String =
    if (length <= ID_VISIBLE_LENGTH) "***" else "${take(ID_VISIBLE_LENGTH)}…"

// Keeps only the last few digits of the number so reports can be shared safely.
private fun String?.redactedPhone(): String =
    if (isNullOrBlank()) {
        "unknown"
    } else {
        "***${filter(Char::isDigit).takeLast(PHONE_VISIBLE_DIGITS)}"
    }
