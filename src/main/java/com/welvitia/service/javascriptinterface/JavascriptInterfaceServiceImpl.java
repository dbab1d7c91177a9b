/*
 * Exposes native operations to the page's JavaScript through methods marked @JavascriptInterface,
 * most of them returning JSON strings. Some calls are answered here by looking up a service
 * through ServiceProvider or a singleton (file storage, content, current user, products, licences,
 * EPUB data). Others are relayed as events to the registered listeners, and any answer they give
 * is turned into JSON. Many methods come as overloads where one delegates to another, either
 * dropping an ignored extra argument or filling in a null or default, so the page can call them
 * with either number of arguments. Listeners must be added through addListener before relayed
 * calls have any effect; with none registered, those calls do nothing or return a fallback.
 */
package com.welvitia.service.javascriptinterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.service.ServiceProvider;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.context.bookdocuments.BookDocumentsItemsManager;
import com.welvitia.scoring.ScoringManager;
import com.welvitia.service.content.ContentObject;
import com.welvitia.service.content.ContentObjectCollection;
import com.welvitia.service.content.ContentObjectResult;
import com.welvitia.service.content.ContentOptionCollection;
import com.welvitia.service.content.ContentService;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.filesystem.FileSystemService;
import com.welvitia.service.hermione.HermioneCapture;
import com.welvitia.service.hermione.HermioneContext;
import com.welvitia.service.hermione.HermioneUser;
import com.welvitia.service.javascript.JavascriptService;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.JsInterfaceUtils;
import com.welvitia.utils.JsonUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JavascriptInterfaceServiceImpl implements JavascriptInterfaceService {

    /**
     * Registered listeners in insertion order. The fire helpers walk this list in that order, so
     * the first listener added alone answers capture, permission and stop-recording requests, and
     * is tried first for starting a recording.
     */
    private final List<JavascriptInterfaceServiceListener> listeners;

    public JavascriptInterfaceServiceImpl() {
        super();
        this.listeners = new ArrayList<>();
    }

    @Override
    public void initialize() {
    }

    @Override
    public void uninitialize() {
    }

    @Override
    public void addListener(JavascriptInterfaceServiceListener listener) {
        // Rejecting null here means the fire loops never call a method on a null entry.
        if (listener == null) {
            throw new IllegalArgumentException("listener");
        }
        // contains uses equals, so adding the same listener again is ignored and it is still
        // notified once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void removeListener(JavascriptInterfaceServiceListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener");
        }
        // Removing a listener that was never added leaves the list unchanged.
        this.listeners.remove(listener);
    }

    /**
     * - { beware: CamelCase !! } Stub appelé par le front-end afin de vérifier
     * bien être dans un environnement "EducAdhoc". Renvoie toujours true.
     *
     * @return
     */
    @JavascriptInterface
    public boolean isENEAndroid() {
        Logger.debug("JavascriptInterfaceServiceImpl.isENEAndroid()");
        return true;
    }

    /**
     * - { beware: CamelCase !! } Stub appelé par le front-end afin d'obtenir
     * la version "EducAdhoc"
     *
     * @return
     */
    @JavascriptInterface
    public String ENEversion() {
        Logger.debug("JavascriptInterfaceServiceImpl.ENEversion()");
        return "Android v3";
    }

    /**
     * Stub appelé par le front-end afin d'obtenir l'espace disque disponible
     * et le chemin de l'application
     *
     * @return
     */
    @JavascriptInterface
    public String appInfos() {
        Logger.debug("JavascriptInterfaceServiceImpl.appInfos()");
        // Both services are fetched on each call rather than cached, so the values reflect the
        // current context and data directory.
        Context context = ServiceProvider.get(ContextService.class).getContext();
        FileSystemService fileSystemService = ServiceProvider.get(FileSystemService.class);
        File dataDirectory = fileSystemService.getDataDirectory();
        // espace disponible, en Mo
        long availableSpace = new File(context.getFilesDir().getAbsolutePath()).getUsableSpace() / (1024 * 1024);
        return "{\n" + "  \"availableDiskSpace\": " + availableSpace + ",\n" + "  \"appPath\": \"file://"
                + dataDirectory.getAbsolutePath() + "\"\n" + "}";
    }

    /**
     * Stub appelé par le front-end afin d'obtenir l'espace disque disponible
     * et le chemin de l'application
     *
     * @return
     */
    @JavascriptInterface
    public String appInfos(String unused) {
        return appInfos();
    }

    /**
     * Stub appelé par le front-end afin d'obtenir la version "EducAdhoc"
     *
     * @return
     */
    @JavascriptInterface
    public String version(String unused) {
        return version();
    }

    /**
     * Stub appelé par le front-end afin d'obtenir la version "EducAdhoc"
     *
     * @return
     */
    @JavascriptInterface
    public String version() {
        // A JavascriptVersion is built twice, once for the log and once for the reply, so
        // PluginService is read on each build and the two may differ if plugins change in between.
        Logger.debug("JavascriptInterfaceServiceImpl.version()" + "\n" + (new JavascriptVersion()).toJson());
        return (new JavascriptVersion()).toJson();
    }

    /**
     * Stub JS. Interface de demande de téléchargement d'un livre
     *
     * @param ean
     */
    @JavascriptInterface
    public void download(String ean) {
        // Delegates with a null url; the two-argument form only logs and forwards the ean, so both
        // overloads reach listeners the same way.
        this.download(ean, null);
    }

    /**
     * Stub JS. Interface de demande de téléchargement d'un livre
     *
     * @param ean
     */
    @JavascriptInterface
    public void download(String ean, String url) {
        Logger.debug("JavascriptInterfaceServiceImpl.download(\"" + ean + "\")");
        // Every listener receives onDownload in registration order; nothing is returned to the
        // page.
        this.fireOnDownload(ean);
    }

    /**
     * Stub JS. Récupère la liste des marque-pages
     */
    @JavascriptInterface
    public String getBookmarks(String unused) {
        Logger.debug("JavascriptInterfaceServiceImpl.getBookmarks()");
        String list = BookDocumentsItemsManager.getJsonListBookMarks();
        return list;
    }

    /**
     * Stub JS. Récupère les EPUBs
     */
    @JavascriptInterface
    public String getEpubs(String unused) {
        Logger.debug("JavascriptInterfaceServiceImpl.getEpubs()");
        return ScoringManager.getInstance().getEPUBs();
    }

    /**
     * Stub JS. Récupère les classes
     */
    @JavascriptInterface
    public String getClasses(String unused) {
        Logger.debug("JavascriptInterfaceServiceImpl.getClasses()");
        return ScoringManager.getInstance().getClasses();
    }

    @JavascriptInterface
    public String saveFile(String storageType, String fileOrDirPath, String data, String rights) {

        Logger.debug("JavascriptInterfaceServiceImpl.saveFile(), source = " + storageType
                + ", filename = " + fileOrDirPath);

        JavascriptService fps = ServiceProvider.get(JavascriptService.class);
        // JsInterfaceUtils turns storageType into a directory type and a path under it. The rights
        // argument is not forwarded, so both overloads write the same way and differ only in
        // logging.
        return fps.save(JsInterfaceUtils.getDirType(storageType),
                JsInterfaceUtils.getDirPath(storageType, fileOrDirPath), data).toJson();

    }

    @JavascriptInterface
    public String saveFile(String storageType, String fileOrDirPath, String data) {
        Logger.debug("JavascriptInterfaceServiceImpl.saveFile(), source = " + storageType
                + ", filename = " + fileOrDirPath);
        // Logging happens here and again in the four-argument form, so one call from the page
        // produces two log lines.
        return this.saveFile(storageType, fileOrDirPath, data, null);
    }

    @JavascriptInterface
    public String readFile(String storageType, String filePath, String rights) {

        Logger.debug("JavascriptInterfaceServiceImpl.readFile(), source = " + storageType + ", path = " + filePath);
        JavascriptService fps = ServiceProvider.get(JavascriptService.class);
        // Same mapping of storageType and path as saveFile; the JavascriptService result is
        // serialized with its own toJson.
        return fps.read(JsInterfaceUtils.getDirType(storageType),
                JsInterfaceUtils.getDirPath(storageType, filePath)).toJson();
    }

    @JavascriptInterface
    public String readFile(String storageType, String filePath) {
        Logger.debug("JavascriptInterfaceServiceImpl.readFile(), source = " + storageType + ", path = " + filePath);
        return this.readFile(storageType, filePath, null);
    }

    @JavascriptInterface
    public String removeFile(String storageType, String filePath, String rights) {
        Logger.debug("JavascriptInterfaceServiceImpl.removeFile(), source = " + storageType
                + ", filename = " + filePath);
        JavascriptService fps = ServiceProvider.get(JavascriptService.class);
        // Same storageType mapping as saveFile and readFile; rights is logged nowhere and not
        // forwarded.
        return fps.delete(JsInterfaceUtils.getDirType(storageType),
                JsInterfaceUtils.getDirPath(storageType, filePath)).toJson();
    }

    @JavascriptInterface
    public String removeFile(String storageType, String filePath) {
        Logger.debug("JavascriptInterfaceServiceImpl.removeFile(), source = " + storageType
                + ", filename = " + filePath);
        return this.removeFile(storageType, filePath, null);
    }

    @JavascriptInterface
    public String listFile(String storageType, String subDir, String rights) {
        Logger.debug("JavascriptInterfaceServiceImpl.listFile(), source = " + storageType + ", path = " + subDir);
        JavascriptService fps = ServiceProvider.get(JavascriptService.class);
        // subDir goes through the same path mapping as a file path, so it is resolved against the
        // directory chosen by storageType.
        return fps.listFile(JsInterfaceUtils.getDirType(storageType),
                JsInterfaceUtils.getDirPath(storageType, subDir)).toJson();
    }

    @JavascriptInterface
    public String listFile(String storageType, String subDir) {
        return this.listFile(storageType, subDir, null);
    }

    /**
     * Renvoie en JSON le résultat de ContentService.getContents, appelé par le
     * Javascript.
     *
     * @param contentType see ContentService
     * @param options     see ContentService
     * @return json formatted string of ContentService getContents service
     */
    @JavascriptInterface
    public String getContents(String contentType, String options, String unused) {
        Logger.debug("JavascriptInterfaceServiceImpl.getContents(), contentType = " + contentType + ", options = "
                + options);
        ContentObjectCollection coc;
        ContentService contentService = ServiceProvider.get(ContentService.class);
        ContentOptionCollection co = ContentOptionCollection.fromJson(options);
        // options illisibles : collection vide
        if (co == null) {
            coc = ContentObjectCollection.empty();
            return coc.toJson();
        }
        // Parsed options and the raw contentType go to ContentService, and its collection is
        // serialized as is.
        coc = contentService.getContents(contentType, co);
        return coc.toJson();
    }

    @JavascriptInterface
    public String getContents(String contentType, String options) {
        return this.getContents(contentType, options, null);
    }

    @JavascriptInterface
    public String removeContent(String contentType, String data, String unused) {
        Logger.debug("JavascriptInterfaceServiceImpl.removeContent(), contentType = " + contentType + ", data = "
                + data);
        ContentService contentService = ServiceProvider.get(ContentService.class);
        // The ContentService result is serialized unchanged, whereas setContent builds its own
        // result object.
        ContentObjectResult res = contentService.deleteContent(contentType, data);
        return res.toJson();
    }

    @JavascriptInterface
    public String removeContent(String contentType, String data) {
        return this.removeContent(contentType, data, null);
    }

    @JavascriptInterface
    public String setContent(String contentType, String data) {
        return this.setContent(contentType, data, null);
    }

    /**
     * Enregistre un contenu du type donné et renvoie le résultat en JSON.
     */
    @JavascriptInterface
    public String setContent(String contentType, String data, String unused) {
        Logger.debug("JavascriptInterfaceServiceImpl.setContent(), contentType = " + contentType + ", data = " + data);
        ContentService contentService = ServiceProvider.get(ContentService.class);
        ContentObjectResult result = new ContentObjectResult();
        // ContentService reports failure by returning null; this becomes success=false with a
        // fixed message, and on success the stored object is embedded in the reply.
        ContentObject rco = contentService.setContent(contentType, data);
        result.setSuccess(rco != null);
        result.setContentObject(rco);
        if (rco == null) {
            result.setErrorMsg("Invalid contentObject");
        }
        return result.toJson();
    }


    /**
     * Stub JS. Mise à jour des données : non prise en charge, renvoie toujours
     * un statut d'erreur.
     */
    @JavascriptInterface
    public String dataUpdate(String urlSource, String dataExtractDir, String zipFilename) {
        return this.dataUpdate(urlSource, dataExtractDir, zipFilename, null);
    }

    @JavascriptInterface
    public String dataUpdate(String urlSource, String dataExtractDir, String zipFilename, String filter) {
        Logger.debug("JavascriptInterfaceServiceImpl.dataUpdate(), dataType = " + dataExtractDir + ", urlSource = "
                + urlSource);
        // Both paths return {"status":"error"}: a null or blank extract directory fails early, and
        // any other input reaches the constant false below.
        if (StringUtils.isNullOrBlank(dataExtractDir)) {
            return this.jsonResult(false);
        }
        final boolean success = false;
        return this.jsonResult(success);
    }

    /**
     * Renvoie une chaine JSon indiquant le résultat de l'opération, de la forme
     * { "status": "success" } OU { "status": "error" }
     *
     * @param res
     * @return
     */
    String jsonResult(boolean res) {
        // Built by hand, so jsonResult(true) is exactly {"status":"success"} with no spaces.
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append("\"status\"");
        b.append(":");
        b.append("\"");
        b.append(res ? "success" : "error");
        b.append("\"");
        b.append("}");
        return b.toString();
    }

    String jsonSuccess() {
        // Uses the success/errorMsg shape shared with jsonError, not the status shape of
        // jsonResult.
        return "{\"success\":true}";
    }

    /**
     * Renvoie une chaine JSon indiquant le résultat de l'opération. On
     * respectera donc la forme { "success" => false, "errorMsg": "A message
     * string" }
     *
     * @param msg A message à retourner
     * @return
     */
    String jsonError(String msg) {
        // msg is inserted verbatim between quotes, so the output stays valid JSON only if msg
        // contains no double quote or backslash.
        return "{\"success\":false, \"errorMsg\":\"" + msg + "\"}";
    }

    // region USER
    /**
     * Stub JS. Obtenir l'utilisateur courant.
     *
     * @return
     */
    @JavascriptInterface
    public String getCurrentUser(String unused) {
        return this.getCurrentUser();
    }

    @JavascriptInterface
    public String getCurrentUser() {
        // Reads only; the reply is the current user as HermioneUser serializes it.
        HermioneUser user = HermioneUser.getCurrentUser();
        String result = user.toJson();
        Logger.debug("JavascriptInterfaceServiceImpl.getCurrentUser(), response = " + result);
        return result;
    }

    /**
     * Stub JS. Définir l'utilisateur courant.
     *
     * @param user
     * @return
     */
    @JavascriptInterface
    public String setCurrentUser(String user, String unused) {
        return this.setCurrentUser(user);
    }

    @JavascriptInterface
    public String setCurrentUser(String user) {
        Logger.debug("JavascriptInterfaceServiceImpl.setCurrentUser(), userData = " + user);
        HermioneUser hermioneUser = HermioneUser.getCurrentUser();

        // A blank string or a JSON null, as isJsonNullOrBlank decides, disconnects; anything else
        // is passed to connect as raw JSON.
        if (StringUtils.isJsonNullOrBlank(user)) {
            // Déconnexion du user
            hermioneUser.disconnect();
        } else {
            // Connexion du user
            hermioneUser.connect(user);
        }

        // The user is fetched again after connect or disconnect, so the reply shows whatever
        // getCurrentUser returns after the change.
        return HermioneUser.getCurrentUser().toJson();
    }
    // endregion

    // region products

    /**
     * Stub JS. Définit les produits.
     *
     * @return
     */
    @JavascriptInterface
    public String setProducts(String products, String unused) {
        return this.setProducts(products);
    }

    /**
     * Stub JS. Définit les produits.
     *
     * @return
     */
    @JavascriptInterface
    public String setProducts(String products) {
        Logger.debug("JavascriptInterfaceServiceImpl.setProducts(), products = " + products);
        final HermioneContext context = HermioneContext.getInstance();
        // setProducts stores the products on the shared HermioneContext singleton, and its return
        // value is serialized with the context's own toJson.
        return context.toJson(context.setProducts(products));
    }

    /**
     * Retourne une string JSon représentant les produits.
     *
     * @return
     */
    @JavascriptInterface
    public String getProducts(String param) {
        return this.getProducts(param, null);
    }

    @JavascriptInterface
    public String getProducts(String param, String unused) {
        // The literal string "undefined" is logged as null; param itself is parsed unchanged
        // below.
        Logger.debug("JavascriptInterfaceServiceImpl.getProducts(), eans = " + (param != null && param.equals("undefined") ? null : param));
        // Each element of the parsed JSON array is turned into a string, so ["a","b"] gives the
        // list a, b; when toArray returns null the list stays empty.
        List<Object> lobj = JsonUtils.toArray(param);
        List<String> ls = new ArrayList<String>();
        if (lobj != null) {
            for (Object o : lobj) {
                ls.add(o.toString());
            }
        }
        HermioneContext context = HermioneContext.getInstance();
        // The context builds the products JSON for exactly these EANs, an empty list included.
        String result = context.toJson(ls);
        return result;
    }

    @JavascriptInterface
    public String removeAllEpubs(String unused) {
        return removeAllEpubs();
    }

    /**
     * Call from js!!!!
     *
     * @return
     */
    @JavascriptInterface
    public String removeAllEpubs() {
        Logger.debug("JavascriptInterfaceServiceImpl.removeAllEpubs()");

        // Destruction du context
        HermioneContext.getInstance().clear();

        //  Destruction des epubs
        File epubDir = EPUBManager.getEpubStorageDirectory();
        // The context is cleared first, then the EPUB directory and the covers directory are
        // deleted; the reply is {"success":true} whatever the deletes return.
        FileUtils.delete(epubDir);

        //  Destruction des covers
        FileSystemService fss = ServiceProvider.get(FileSystemService.class);
        File coverDir = fss.getDataDirectory("covers");
        FileUtils.delete(coverDir);

        return this.jsonSuccess();
    }
    // endregion

    // region library
    /**
     * Demande de capture d'image, relayée vers les écouteurs
     *
     * @param unused
     */
    @JavascriptInterface
    public String capture(String unused) {
        return capture();
    }

    @JavascriptInterface
    public String capture() {
        Logger.debug("JavascriptInterfaceServiceImpl.capture()");
        // Only the first registered listener is asked; with no listeners the path is null and
        // HermioneCapture is built with null.
        final String path = this.fireOnCapture();
        return (new HermioneCapture(path)).toJson();
    }
    // endregion

    /**
     * Stub JS. Définit les licences de l'utilisateur courant.
     */
    @JavascriptInterface
    public String setLicenses(String json, String unused) {
        return setLicenses(json);
    }

    @JavascriptInterface
    public String setLicenses(String json) {
        Logger.debug("JavascriptInterfaceServiceImpl.setLicenses(), licenses = " + json);
        HermioneUser model = HermioneUser.getCurrentUser();
        // The licences JSON is stored on the current user, and the reply is the user's toJson(1)
        // form, the same one getLicenses returns.
        model.setLicences(json);
        return HermioneUser.getCurrentUser().toJson(1);
    }

    /**
     * Stub JS. Demande d'installation d'un produit.
     *
     * @param ean
     */
    @JavascriptInterface
    public void install(String ean) {
        // install(ean) and install(ean, url) end up here with a null url and "false" for
        // onlyLocal.
        this.install(ean, null);
    }

    @JavascriptInterface
    public void install(String ean, String url) {
        this.install(ean, url, "false");
    }

    @JavascriptInterface
    public void install(String ean, String url, String onlyLocal) {
        // The string "undefined" from the page is treated as no url.
        if (url != null && url.equals("undefined")) {
            url = null;
        }
        Logger.debug("JavascriptInterfaceServiceImpl.install(" + ean + "), url = " + url);
        onlyLocal = (onlyLocal == null) ? "false" : onlyLocal;
        // onlyLocal is true only for "true" in any letter case; null, "false", "yes" or "1" all
        // give false.
        boolean onlyLocalAsBoolean = onlyLocal.equalsIgnoreCase("true") ? true : false;
        // Every listener receives the same InstallOptions instance, in registration order.
        this.fireOnInstall(new InstallOptions(ean, url, onlyLocalAsBoolean));
    }

    /**
     * Méthode stub JS appelée pour indiquer l'ordre d'arrêt d'installation au
     * programme hôte.
     */
    @JavascriptInterface
    public void abortInstall(String isbn) {
        Logger.debug("JavascriptInterfaceServiceImpl.abortInstall(" + isbn + ")");
        // Relayed to every listener's onAbort with the identifier as given, without checking that
        // an install is running.
        this.fireOnAbort(isbn);
    }

    // region UNINSTALL
    /**
     * stub JS. Désinstallation.
     */
    @JavascriptInterface
    public void uninstall(String bookId) {
        Logger.debug("JavascriptInterfaceServiceImpl.uninstall(" + bookId + ")");
        // Relayed to every listener's onUninstall; the page gets no result.
        this.fireOnUninstall(bookId);
    }

    /**
     * Stub JS. Renvoie les licences de l'utilisateur courant.
     *
     * @param unused
     * @return
     */
    @JavascriptInterface
    public String getLicenses(String unused) {
        return this.getLicenses();
    }

    @JavascriptInterface
    public String getLicenses() {
        Logger.debug("JavascriptInterfaceServiceImpl.getLicences()");
        HermioneUser model = HermioneUser.getCurrentUser();
        return model.toJson(1);
    }
    // endregion

    // region INSTALL
    /**
     * Stub JS. Installation depuis la carte SD.
     */
    @JavascriptInterface
    public void SDinstall() {
        Logger.debug("JavascriptInterfaceServiceImpl.SDInstall()");
        // Every listener gets onSdInstall with no arguments, and nothing is returned.
        this.fireOnSdInstall();
    }
    // endregion

    // region DISPATCH EVENT
    @JavascriptInterface
    public boolean notifyEvent(String type, String data) {
        Logger.debug("JavascriptInterfaceServiceImpl.notifyEvent(\"" + type + "\"), param = " + data);
        // The return value stays false on every path; the event is carried only by the listener
        // calls.
        boolean result = false;
        // frontLoaded needs a non-null data, and "true" in any case means loaded while anything
        // else means not loaded. resetWebViewScale ignores data, and other types have no effect.
        if (type != null && data != null && type.equalsIgnoreCase("frontLoaded")) {
            this.fireOnReadyStateChange(data.equalsIgnoreCase("true") ? true : false);
        } else if (type != null && type.equalsIgnoreCase("resetWebViewScale")) {
            this.fireOnResetScale();
        }
        return result;
    }
    // endregion

    // region MICRO
    /**
     * Appelé par le front. Démarre un enregistrement
     *
     * @param micType
     * @return
     */
    @JavascriptInterface
    public String audioStream(String micType, String unused) {
        Logger.debug("JavascriptInterfaceServiceImpl.audioStream(\"" + micType + "\")");
        // Only "start" is handled here; any other micType, or a start that no listener fulfils,
        // returns the Invalid Context error.
        if (micType.equalsIgnoreCase("start")) {
            File recording = this.fireOnStartAudioRecording();
            if (recording != null) {
                return "{\"success\":true, \"url\":\"file://" + recording.getAbsolutePath() + "\"}";
            }
        }
        return this.getAudioRecordingError("Invalid Context");
    }

    /**
     * Appelé par le front. Démarre, stoppe ou annule un enregistrement
     *
     * @param state
     * @param url
     * @return
     */
    @JavascriptInterface
    public String audioStream(String state, String url, String unused) {
        Logger.debug("JavascriptInterfaceServiceImpl.audioStream(\"" + state + "\"), path = " + url);

        // A start that yields no file matches neither cancel nor stop and so falls through to the
        // error reply.
        if (state.equalsIgnoreCase("start")) {
            final File recording = this.fireOnStartAudioRecording();
            if (recording != null) {
                return "{\"success\":true, \"url\":\"file://" + recording.getAbsolutePath() + "\"}";
            }
        }
        if (state.equalsIgnoreCase("cancel")) {
            // Cancel is offered to all listeners and succeeds if any reports true, whereas stop is
            // decided by the first listener alone.
            boolean canceled = this.fireOnCancelAudioRecording(url);
            if (canceled) {
                return this.getAudioRecordingSuccess(url);
            }
        } else if (state.equalsIgnoreCase("stop")) {
            boolean stopped = this.fireOnStopAudioRecording(url);
            if (stopped) {
                return this.getAudioRecordingSuccess(url);
            }
        }
        return this.getAudioRecordingError("Invalid Context");
    }
    // endregion

    // region GRANT

    @JavascriptInterface
    public String requestPermission(String permission) {
        return this.requestPermission(permission, null);
    }

    @JavascriptInterface
    public String requestPermission(String permission, String unused) {
        Logger.debug("JavascriptInterfaceServiceImpl.requestPermission(\"" + permission + "\")");
        // With no listeners, the fallback value 1 is mapped to the refusal error.
        final int requestResult = this.fireOnRequestPermission(permission);
        // 0 : accordée, 2 : en attente, autre : refusée
        return requestResult == 0 ? this.jsonSuccess()
                : ((requestResult == 2) ? "{\"status\":\"pending\"}"
                : this.jsonError("Permission refusée"));
    }
    // endregion

    // region notify
    private int fireOnRequestPermission(String permission) {
        // Returns the first listener's answer without asking the others; with an empty list, 1 is
        // returned, which is neither the granted nor the pending code.
        Iterator<JavascriptInterfaceServiceListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            JavascriptInterfaceServiceListener listener = iterator.next();
            return listener.requestPermission(permission);
        }
        return 1;
    }

    private File fireOnStartAudioRecording() {
        // Listeners are tried in order until one returns a file; null means none started a
        // recording.
        for (JavascriptInterfaceServiceListener l : this.listeners) {
            File path = l.onStartAudioRecording();
            if (path != null) {
                return path;
            }

        }
        return null;
    }

    private boolean fireOnCancelAudioRecording(final String url) {
        boolean canceled = false;
        // Every listener is called, even after one has returned true; the result is true if at
        // least one did.
        for (JavascriptInterfaceServiceListener l : this.listeners) {
            if (l.onCancelAudioRecording(url)) {
                canceled = true;
            }
        }
        return canceled;
    }

    private boolean fireOnStopAudioRecording(String param) {
        // Only the first listener is called and its answer returned; false when there are none.
        Iterator<JavascriptInterfaceServiceListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            JavascriptInterfaceServiceListener listener = iterator.next();
            return listener.onStopAudioRecording(param);
        }
        return false;
    }

    private String getAudioRecordingError(String msg) {
        // Same shape and same verbatim insertion of the message as jsonError.
        return "{\"success\":false, \"errorMsg\":\"" + msg + "\"}";
    }

    private String getAudioRecordingSuccess(final String url) {
        return "{\"success\":true, \"url\":\"" + url + "\"}";
    }

    /**
     * The void notifications below call every listener in registration order. A listener that
     * throws stops the loop for those after it, and adding or removing listeners from inside a
     * callback can make the loop throw ConcurrentModificationException.
     */
    private void fireOnInstall(InstallOptions options) {
        for (JavascriptInterfaceServiceListener l : this.listeners) {
            l.onInstall(options);
        }
    }

    private void fireOnAbort(String ean) {
        for (JavascriptInterfaceServiceListener l : this.listeners) {
            l.onAbort(ean);
        }
    }

    private void fireOnUninstall(String isbn) {
        for (JavascriptInterfaceServiceListener l : this.listeners) {
            l.onUninstall(isbn);
        }
    }

    private void fireOnSdInstall() {
        for (JavascriptInterfaceServiceListener l : this.listeners) {
            l.onSdInstall();
        }
    }

    private void fireOnReadyStateChange(boolean isFrontLoaded) {
        for (JavascriptInterfaceServiceListener l : this.listeners) {
            l.onReadyStateChange(isFrontLoaded);
        }
    }

    private void fireOnResetScale() {
        for (JavascriptInterfaceServiceListener l : this.listeners) {
            l.onResetScale();
        }
    }

    /**
     * Déclenche un "téléchargement" auprès de tous les écouteurs.
     *
     * @param ean
     */
    private void fireOnDownload(String ean) {
        for (JavascriptInterfaceServiceListener l : this.listeners) {
            l.onDownload(ean);
        }
    }

    /**
     * Déclenche une capture écran. Le premier écouteur se charge d'effectuer
     * la capture et de la fournir en retour.
     *
     * @return
     */
    private String fireOnCapture() {
        // The size check keeps get(0) from throwing IndexOutOfBoundsException when no listener is
        // registered.
        if (listeners.size() == 0) {
            return null;
        }
        final JavascriptInterfaceServiceListener l = listeners.get(0);
        return l.onCapture();
    }

    private HashMap<String, Object> get(String json) {
        Type ft = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        Type ft2 = new TypeToken<HashMap<String, HashMap<String, Object>>>() {
        }.getType();

        HashMap<String, Object> m = null;
        try {
            // Parses first as a String-to-Object map and, if Gson throws, retries as a
            // String-to-map map; m stays null when both fail, and Gson also returns null for null
            // or empty input.
            m = new GsonBuilder().create().fromJson(json, ft);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                m = new GsonBuilder().create().fromJson(json, ft2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return m;
    }
    // endregion

}
