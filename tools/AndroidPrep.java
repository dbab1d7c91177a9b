import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step run by exec-maven-plugin (phase generate-sources) from the project root, as
 * {@code java tools/AndroidPrep.java <framework-res.apk> [groupId prefixes whose res win]}, after maven-dependency-plugin has
 * copied every AAR dependency to target/aars/.
 *
 * <ol>
 *   <li>unzips each AAR to target/aar/NAME/ and the content of its classes.jar to
 *       target/classes, where javac and surefire both find it (Maven puts no AAR on a class path);
 *   <li>makes the AARs' res/ folders fit together for aapt 1: an attr defined (with a format or
 *       enum/flag values) by more than one library is kept in the first and becomes a plain
 *       reference in the others, else aapt stops with "already defined with incompatible format";
 *   <li>renames layouts that two AAR families both ship (see renameClashingLayouts);
 *   <li>runs aapt: R.java for the app's package and for every AAR's package under
 *       target/generated-sources/r, and the binary resources in target/resources.ap_, which
 *       Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
 * </ol>
 */
public class AndroidPrep {
  public static void main(String[] args) throws Exception {
    String frameworkRes =
        args.length > 0 ? args[0] : "/usr/share/android-framework-res/framework-res.apk";
    Path target = Paths.get("target");
    Path classes = target.resolve("classes");
    Path gen = target.resolve("generated-sources/r");
    Files.createDirectories(classes);
    Files.createDirectories(gen);
    Path manifest = Paths.get("src/main/AndroidManifest.xml");
    String appPackage = packageOf(manifest);

    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
        "--auto-add-overlay", "-M", manifest.toString(), "-I", frameworkRes,
        "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
    Set<String> definedAttrs = new HashSet<>();
    Path appRes = Paths.get("src/main/res");
    if (Files.isDirectory(appRes)) {
      dedupeAttrs(appRes, definedAttrs, false);
      cmd.addAll(List.of("-S", appRes.toString()));
    }
    if (Files.isDirectory(Paths.get("src/main/assets"))) {
      cmd.addAll(List.of("-A", "src/main/assets"));
    }

    TreeSet<String> extraPackages = new TreeSet<>();
    Map<String, Path> layoutOwners = new HashMap<>();
    Map<String, Map<String, String>> renamed = new TreeMap<>();
    if (Files.isDirectory(appRes)) {
      renameClashingLayouts(appRes, null, layoutOwners, renamed);
    }
    List<Path> aars = new ArrayList<>();
    Path aarDir = target.resolve("aars");
    if (Files.isDirectory(aarDir)) {
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
        ds.forEach(aars::add);
      }
    }
    // aapt gives precedence to the first -S folder: AARs whose file name (groupId.artifactId)
    // starts with one of the prefixes in args[1] (comma-separated) go first, the rest by name.
    List<String> first = args.length > 1 && !args[1].isBlank()
        ? List.of(args[1].split(",")) : List.of();
    aars.sort(Comparator.comparingInt((Path p) -> rank(p, first)).thenComparing(p -> p));
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = target.resolve("aar").resolve(name);
      deleteTree(dir);
      unzip(aar, dir, e -> e.equals("classes.jar") || e.equals("AndroidManifest.xml")
          || e.startsWith("res/"));
      Path classesJar = dir.resolve("classes.jar");
      if (Files.exists(classesJar)) {
        unzip(classesJar, classes, e -> !e.startsWith("META-INF/"));
      }
      String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
      if (pkg != null && !pkg.equals(appPackage)) {
        extraPackages.add(pkg);
      }
      Path res = dir.resolve("res");
      if (Files.isDirectory(res)) {
        dedupeAttrs(res, definedAttrs, true);
        if (pkg != null) {
          renameClashingLayouts(res, pkg, layoutOwners, renamed);
        }
        cmd.addAll(List.of("-S", res.toString()));
      }
    }
    if (!extraPackages.isEmpty()) {
      cmd.addAll(List.of("--extra-packages", String.join(":", extraPackages)));
    }
    System.out.println("[android-prep] " + aars.size() + " AARs; " + String.join(" ", cmd));
    int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    if (rc != 0) {
      System.exit(rc);
    }
    for (Map.Entry<String, Map<String, String>> e : renamed.entrySet()) {
      pointLayoutFields(gen.resolve(e.getKey().replace('.', '/')).resolve("R.java"), e.getValue());
    }
  }

  /**
   * The support library and androidx ship layouts of the same name that name their own classes
   * (abc_screen_simple: android.support.v7.widget.ContentFrameLayout vs
   * androidx.appcompat.widget.ContentFrameLayout). One resource table holds one of each name, so
   * a later AAR's differing copy is renamed NAME__PKG (its own @layout/ references follow), and
   * after aapt that AAR's own R.layout.NAME is pointed at the renamed copy.
   */
  private static void renameClashingLayouts(Path res, String pkg, Map<String, Path> owners,
      Map<String, Map<String, String>> renamed) throws IOException {
    List<Path> layouts = new ArrayList<>();
    try (Stream<Path> s = Files.walk(res, 2)) {
      s.filter(p -> p.getParent().getFileName().toString().startsWith("layout")
          && p.toString().endsWith(".xml")).sorted().forEach(layouts::add);
    }
    Map<String, String> mine = new TreeMap<>();
    for (Path f : layouts) {
      String name = f.getFileName().toString().replaceAll("\\.xml$", "");
      Path owner = owners.putIfAbsent(name, res);
      if (owner == null || owner.equals(res) || pkg == null || mine.containsKey(name)) {
        continue;
      }
      Path theirs = owner.resolve(res.relativize(f));
      if (!Files.exists(theirs) || !Arrays.equals(Files.readAllBytes(f), Files.readAllBytes(theirs))) {
        mine.put(name, name + "__" + pkg.replaceAll("[^A-Za-z0-9]", "_").toLowerCase());
      }
    }
    if (mine.isEmpty()) {
      return;
    }
    renamed.put(pkg, mine);
    List<Path> xmls = new ArrayList<>();
    try (Stream<Path> s = Files.walk(res)) {
      s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add);
    }
    Pattern ref = Pattern.compile("@layout/(" + String.join("|", mine.keySet()) + ")(?![A-Za-z0-9_])");
    for (Path f : xmls) {
      String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
      Matcher m = ref.matcher(text);
      StringBuffer sb = new StringBuffer();
      while (m.find()) {
        m.appendReplacement(sb, "@layout/" + mine.get(m.group(1)));
      }
      m.appendTail(sb);
      Path to = f;
      String base = f.getFileName().toString().replaceAll("\\.xml$", "");
      if (f.getParent().getFileName().toString().startsWith("layout") && mine.containsKey(base)) {
        to = f.resolveSibling(mine.get(base) + ".xml");
        Files.delete(f);
      }
      Files.write(to, sb.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  /** In PKG's generated R.java, gives R.layout.NAME the id of NAME__PKG. */
  private static void pointLayoutFields(Path rJava, Map<String, String> names) throws IOException {
    String text = new String(Files.readAllBytes(rJava), StandardCharsets.UTF_8);
    int start = text.indexOf("public static final class layout {");
    int end = text.indexOf("}", start);
    String block = text.substring(start, end);
    for (Map.Entry<String, String> e : names.entrySet()) {
      Matcher v = Pattern.compile("\\b" + e.getValue() + "=(0x[0-9a-f]+);").matcher(block);
      if (v.find()) {
        block = block.replaceAll("\\b" + e.getKey() + "=0x[0-9a-f]+;", e.getKey() + "=" + v.group(1) + ";");
      }
    }
    Files.write(rJava, (text.substring(0, start) + block + text.substring(end))
        .getBytes(StandardCharsets.UTF_8));
  }

  private static int rank(Path aar, List<String> first) {
    String name = aar.getFileName().toString();
    for (int i = 0; i < first.size(); i++) {
      if (name.startsWith(first.get(i).trim())) {
        return i;
      }
    }
    return first.size();
  }

  private static String packageOf(Path manifest) throws IOException {
    if (!Files.exists(manifest)) {
      return null;
    }
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"")
        .matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : null;
  }

  /** Keeps the first definition of each attr; later ones become references (or go, if top-level). */
  private static void dedupeAttrs(Path res, Set<String> defined, boolean rewrite) throws Exception {
    List<Path> files = new ArrayList<>();
    try (Stream<Path> s = Files.walk(res)) {
      s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
          && p.toString().endsWith(".xml")).sorted().forEach(files::add);
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    for (Path f : files) {
      Document doc = dbf.newDocumentBuilder().parse(f.toFile());
      NodeList nl = doc.getElementsByTagName("attr");
      List<Element> attrs = new ArrayList<>();
      for (int i = 0; i < nl.getLength(); i++) {
        attrs.add((Element) nl.item(i));
      }
      boolean changed = false;
      for (Element attr : attrs) {
        String name = attr.getAttribute("name");
        boolean definition = attr.hasAttribute("format")
            || attr.getElementsByTagName("enum").getLength() > 0
            || attr.getElementsByTagName("flag").getLength() > 0;
        if (name.startsWith("android:") || !definition || defined.add(name) || !rewrite) {
          continue;
        }
        changed = true;
        Node parent = attr.getParentNode();
        if ("declare-styleable".equals(parent.getNodeName())) {
          attr.removeAttribute("format");
          while (attr.getFirstChild() != null) {
            attr.removeChild(attr.getFirstChild());
          }
        } else {
          parent.removeChild(attr);
        }
      }
      if (changed) {
        TransformerFactory.newInstance().newTransformer()
            .transform(new DOMSource(doc), new StreamResult(f.toFile()));
      }
    }
  }

  private static void unzip(Path zip, Path dest, Predicate<String> want) throws IOException {
    try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        Path out = dest.resolve(e.getName()).normalize();
        if (e.isDirectory() || !want.test(e.getName()) || !out.startsWith(dest)) {
          continue;
        }
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  private static void deleteTree(Path dir) throws IOException {
    if (Files.exists(dir)) {
      try (Stream<Path> s = Files.walk(dir)) {
        for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
          Files.delete(p);
        }
      }
    }
  }
}
