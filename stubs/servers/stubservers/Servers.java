/*
 * Registers each replacement server under a host and path prefix; StubServers routes to the
 * longest matching prefix, so /users/authorize reaches ExbSignIn, not ExbServer's /users/.
 */
package stubservers;

/** Registers every replacement server with StubServers, by the host it answers for. */
public final class Servers {

    private Servers() {
    }

    public static void registerAll() {
        StubServers.register("files.publisher.example", "/", new FileServer());
        ReaderService reader = new ReaderService();
        StubServers.register("ws.reader-service.example", "/hews.php", reader);
        StubServers.register("test.edu-portal.example", "/epub/departements", reader);
        StubServers.register("ws.tokens.example", "/hews.php/UserToken", reader);
        StubServers.register("api.publisher.example", "/users", new PublisherUsers());
        StubServers.register("api.publisher.example", "/schools", new PublisherSchools());
        ExbSignIn exbSignIn = new ExbSignIn();
        StubServers.register("exb.publisher.example", "/users/authorize", exbSignIn);
        StubServers.register("exb.publisher.example", "/users/token", exbSignIn);
        StubServers.register("cgu-server.example", "/cgu", new CguServer());
        StubServers.register("api.publisher.example", "/groups", new GroupsServer());
        ExbServer exb = new ExbServer();
        StubServers.register("exb.publisher.example", "/users/", exb);
        StubServers.register("exb.publisher.example", "/resources", exb);
        StubServers.register("exb.publisher.example", "/spaces", exb);
        StubServers.register("sync.example", "/userPreferences", new SyncServer());
        StubServers.register("exb.publisher.example", "/plugins", new PluginsServer());
        StubServers.register("exb.publisher.example", "/statistics", new StatisticsServer());
        StubServers.register("scoring.publisher.example", "/", new ScoringServer());
        StubServers.register("exb.publisher.example", "/updates", new UpdateServer());
    }
}
