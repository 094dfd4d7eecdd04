// Part of the backend stand-in (see BackendServer): 
package backend;

final class PlaceRoutes {
    static void register(BackendServer server) {
    }
}
