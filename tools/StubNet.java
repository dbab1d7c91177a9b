import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Build step run by exec-maven-plugin (phase generate-test-resources), as
 * {@code java tools/StubNet.java <hosts file> <output dir>}: makes the certificate of the
 * replacement servers in stubs/servers for every name of the hosts file (server.p12) and a trust
 * store holding it (trust.p12), which the tests' JVM trusts (javax.net.ssl.trustStore).
 */
public class StubNet {
  public static void main(String[] args) throws Exception {
    Path hosts = Paths.get(args[0]);
    Path out = Paths.get(args[1]);
    Path trust = out.resolve("trust.p12");
    if (Files.exists(trust)
        && Files.getLastModifiedTime(trust).compareTo(Files.getLastModifiedTime(hosts)) > 0) {
      return;
    }
    Files.createDirectories(out);
    // Old outputs are removed so each keytool call starts without an existing store, and the
    // reused alias cannot clash.
    for (String f : new String[] {"server.p12", "stub.pem", "trust.p12"}) {
      Files.deleteIfExists(out.resolve(f));
    }
    Set<String> names = new LinkedHashSet<>();
    for (String line : Files.readAllLines(hosts)) {
      String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
      for (int i = 1; i < parts.length; i++) {
        names.add(parts[i]);
      }
    }
    StringBuilder san = new StringBuilder("SAN=");
    for (String n : names) {
      san.append("dns:").append(n).append(',');
    }
    san.append("ip:127.0.0.1");
    String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
        "-validity", "3650", "-dname", "CN=stub-servers", "-ext", san.toString(),
        "-keystore", out.resolve("server.p12").toString(), "-storetype", "PKCS12",
        "-storepass", "changeit", "-keypass", "changeit");
    run(keytool, "-exportcert", "-rfc", "-alias", "stub",
        "-keystore", out.resolve("server.p12").toString(), "-storepass", "changeit",
        "-file", out.resolve("stub.pem").toString());
    run(keytool, "-importcert", "-noprompt", "-alias", "stub",
        "-file", out.resolve("stub.pem").toString(), "-keystore", trust.toString(),
        "-storetype", "PKCS12", "-storepass", "changeit");
  }

  private static void run(String... cmd) throws Exception {
    List<String> c = new ArrayList<>(List.of(cmd));
    // Any nonzero keytool exit stops the build.
    int rc = new ProcessBuilder(c).inheritIO().start().waitFor();
    if (rc != 0) {
      throw new IllegalStateException("failed: " + String.join(" ", c));
    }
  }
}
