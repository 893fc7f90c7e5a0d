/*
 * Declares an empty class with only a public no-argument constructor.
 */
package ovh.simplyconnect.gateway.data.api

class EndpointResponseExternalSyntheticBackport0 public constructor()
