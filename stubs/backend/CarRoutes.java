// Part of the backend stand-in (see BackendServer): 
package backend;

final class CarRoutes {
    static void register(BackendServer server) {
    }
}
