package stubservers;

import com.sun.net.httpserver.HttpHandler;

/** A replacement server: it answers requests from what it was sent, and can forget it all. */
public interface StubServer extends HttpHandler {
    void reset();
}
