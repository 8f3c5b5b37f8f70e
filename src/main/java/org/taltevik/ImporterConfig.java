package org.taltevik;

/**
 * Settings of one import. defaultConfig() gives GET downloads into "Caches", imports kept under
 * "unzip", timestamps honoured, file sizes fetched ahead and the built-in data type actions.
 */
public class ImporterConfig {

    public enum DownloadFileMethod {
        GET,
        POST
    }

    private final String unzipDirName = "unzip";
    private String dataDirName = "Caches";
    private ObjectFactory objectFactory;
    private ObjectContext objectContext;
    private ImporterHttpClient importerHttpClient;
    private boolean cleanIfSuccess;
    private DownloadFileMethod downloadFileMethod = DownloadFileMethod.GET;
    private DownloadFileInterceptor downloadFileInterceptor;
    private boolean ignoreTimestamps;
    private ImporterDelegate importerDelegate;
    private boolean prefetchFileSize = true;
    private DownloadFileListener downloadFileListener;
    private final DataTypeActionRegister dataTypeActionRegister = new DataTypeActionRegister();

    public static ImporterConfig defaultConfig() {
        return new ImporterConfig();
    }

    /** Directory, relative to a storage root, that fetched imports are kept and unpacked in. */
    public String getUnzipDirName() {
        return unzipDirName;
    }

    /** Directory, relative to a storage root, that the imported files go to. */
    public String getDataDirName() {
        return dataDirName;
    }

    public void setDataDirName(String dataDirName) {
        this.dataDirName = dataDirName;
    }

    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }

    public void setObjectFactory(ObjectFactory objectFactory) {
        this.objectFactory = objectFactory;
    }

    public ObjectContext getObjectContext() {
        return objectContext;
    }

    public void setObjectContext(ObjectContext objectContext) {
        this.objectContext = objectContext;
    }

    public ImporterHttpClient getImporterHttpClient() {
        return importerHttpClient;
    }

    public void setImporterHttpClient(ImporterHttpClient importerHttpClient) {
        this.importerHttpClient = importerHttpClient;
    }

    /** Whether a fetched archive is deleted once it is unpacked. */
    public boolean isCleanIfSuccess() {
        return cleanIfSuccess;
    }

    public void setCleanIfSuccess(boolean cleanIfSuccess) {
        this.cleanIfSuccess = cleanIfSuccess;
    }

    /** How the import document is fetched; the files it names are always fetched with GET. */
    public DownloadFileMethod getDownloadFileMethod() {
        return downloadFileMethod;
    }

    public void setDownloadFileMethod(DownloadFileMethod downloadFileMethod) {
        this.downloadFileMethod = downloadFileMethod;
    }

    public DownloadFileInterceptor getDownloadFileInterceptor() {
        return downloadFileInterceptor;
    }

    public void setDownloadFileInterceptor(DownloadFileInterceptor downloadFileInterceptor) {
        this.downloadFileInterceptor = downloadFileInterceptor;
    }

    public boolean isIgnoreTimestamps() {
        return ignoreTimestamps;
    }

    public void setIgnoreTimestamps(boolean ignoreTimestamps) {
        this.ignoreTimestamps = ignoreTimestamps;
    }

    public ImporterDelegate getImporterDelegate() {
        return importerDelegate;
    }

    public void setImporterDelegate(ImporterDelegate importerDelegate) {
        this.importerDelegate = importerDelegate;
    }

    /** Whether the size of every file is asked for before the first one is downloaded. */
    public boolean isPrefetchFileSize() {
        return prefetchFileSize;
    }

    public void setPrefetchFileSize(boolean prefetchFileSize) {
        this.prefetchFileSize = prefetchFileSize;
    }

    public DownloadFileListener getDownloadFileListener() {
        return downloadFileListener;
    }

    public void setDownloadFileListener(DownloadFileListener downloadFileListener) {
        this.downloadFileListener = downloadFileListener;
    }

    public DataTypeActionRegister getDataTypeActionRegister() {
        return dataTypeActionRegister;
    }
}
