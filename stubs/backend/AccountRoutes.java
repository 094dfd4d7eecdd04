// Part of the backend stand-in (see BackendServer): 
package backend;

final class AccountRoutes {
    static void register(BackendServer server) {
    }
}
