/*
 * Empty final class with no fields, methods or behavior of its own.
 */
package ovh.simplyconnect.gateway;

public final class GatewayApplication_ComponentTreeDeps {
}
