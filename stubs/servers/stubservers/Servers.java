package stubservers;

/** Registers every replacement server with StubServers, by the host it answers for. */
public final class Servers {

    private Servers() {
    }

    public static void registerAll() {
        StubServers.register("files.publisher.example", "/", new FileServer());
        StubServers.register("sync.example", "/userPreferences", new SyncServer());
        StubServers.register("exb.publisher.example", "/plugins", new PluginsServer());
        StubServers.register("exb.publisher.example", "/statistics", new StatisticsServer());
        StubServers.register("scoring.publisher.example", "/", new ScoringServer());
    }
}
