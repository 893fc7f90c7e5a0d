/*
 * Holds a title and description for showing one permission.
 */
package ovh.simplyconnect.gateway.ui.main

internal data class PermissionPresentation(
    val title: String,
    val description: String,
)
