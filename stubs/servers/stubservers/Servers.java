package stubservers;

/** Registers every replacement server with StubServers, by the host it answers for. */
public final class Servers {

    private Servers() {
    }

    public static void registerAll() {
        StubServers.register("files.publisher.example", "/", new FileServer());
        StubServers.register("exb.publisher.example", "/updates", new UpdateServer());
    }
}
