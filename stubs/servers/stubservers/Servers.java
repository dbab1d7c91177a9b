package stubservers;

/** Registers every replacement server with StubServers, by the host it answers for. */
public final class Servers {

    private Servers() {
    }

    public static void registerAll() {
        StubServers.register("files.publisher.example", "/", new FileServer());
        StubServers.register("api.publisher.example", "/groups", new GroupsServer());
        ExbServer exb = new ExbServer();
        StubServers.register("exb.publisher.example", "/users/", exb);
        StubServers.register("exb.publisher.example", "/resources", exb);
        StubServers.register("exb.publisher.example", "/spaces", exb);
    }
}
