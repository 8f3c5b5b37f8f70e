/*
 * Imports an XML data set from a local file or remote URL into an object store. importData runs
 * the phases in order: fetch, unzip a ZIP, parse, read attribute data types, load or create one
 * entity per XML element, merge attributes and relations into a command list, then run
 * non-modifying commands outside and modifying commands inside one transaction. Shared state is an
 * ImportContextImpl holding the command list and resolved directories, plus the ImportProgress
 * each phase updates. Entities must be loaded before merging, since merging looks them up by guid.
 */
package org.taltevik;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.taltevik.command.Command;
import org.taltevik.command.CommandList;
import org.taltevik.command.CreateRelationCommand;
import org.taltevik.command.DeleteRelationCommand;
import org.taltevik.command.DownloadedFileSizeCommand;
import org.taltevik.command.PersistEntityCommand;
import org.taltevik.utils.IOUtils;
import org.taltevik.utils.ImportUtils;
import org.taltevik.utils.StringUtils;
import org.taltevik.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Importer {
    /**
     * Space requested before unpacking is the archive size times this factor, truncated to a long:
     * a 10,000,000-byte ZIP asks for 19,000,000 bytes.
     */
    private static final float UNZIP_COEF = 1.9f;
    private final ImporterConfig config;
    private final ImportProgress progress;

    public Importer(ImporterConfig config) {
        this.config = config;
        this.progress = new ImportProgress(config);
    }

    /**
     * Runs one full import. parameterMap is passed to remote requests and is also encoded with the
     * URL to name the unzip directory; targetEntityName names the XML file inside an unpacked ZIP
     * and is not used for plain XML.
     */
    public void importData(String url, Parameters parameterMap, String targetEntityName) {
        final URL resolvedUrl = createUrl(url);
        final ImportContextImpl context = new ImportContextImpl();

        progress.setPhase(1);
        System.out.println("Importer: Fetching file from URL " + resolvedUrl);
        final String unzipDirAbsolutePath = StringUtils.combinePath(config.getUnzipDirName(), ImportUtils.encodeRequest(resolvedUrl, parameterMap)).getPath();
        File targetFile = fetchFile(resolvedUrl, parameterMap, unzipDirAbsolutePath);

        TargetFileType targetFileType = TargetFileType.fromFileName(targetFile);
        switch (targetFileType) {
            case ZIP:
                progress.setPhase(3);
                System.out.println("Importer: Unzipping " + targetFile);
                StorageHelper storageHelper = StorageHelper.getInstance();
                // checkSpace returns the directory actually used for unpacking, and both context
                // directories below are derived from that returned directory.
                File unzipDir = storageHelper.checkSpace(unzipDirAbsolutePath, (long) (targetFile.length() * UNZIP_COEF));
                IOUtils.unpack(targetFile, unzipDir);
                // The archive is removed only after a successful unpack, and only when the config
                // asks for it.
                if (config.isCleanIfSuccess()) {
                    IOUtils.deleteDir(targetFile);
                }
                context.setFullUnzipDir(unzipDir.getAbsolutePath());
                // The data directory sits two levels above the unzip directory: for /a/b/c it is
                // /a joined with the configured data dir name.
                context.setFullDataDir(StringUtils.combinePath(unzipDir.getParentFile().getParent(), config.getDataDirName()).getAbsolutePath());
                // From here targetFile points at the entity XML inside the unpacked tree instead
                // of the archive.
                targetFile = new File(unzipDir, targetEntityName);
                break;
            case XML:
                // For plain XML the unzip dir is the file path itself, and the data dir is three
                // levels above the file: /a/b/c/f.xml yields /a joined with the data dir name.
                context.setFullUnzipDir(targetFile.getAbsolutePath());
                context.setFullDataDir(StringUtils.combinePath(targetFile.getParentFile().getParentFile().getParent(), config.getDataDirName()).getAbsolutePath());
                break;

            default:
                // Any other type, as TargetFileType classifies it from the file name, ends the
                // import before parsing.
                throw new ImporterException(ImporterException.Reason.UNKNOWN_TARGET_TYPE, "Unknown targetType " + targetFileType);
        }
        System.out.println("Importer: Parsing XML");
        progress.setPhase(4);

        Document doc = parseXML(targetFile);
        progress.setPhase(5);
        DataTypes dataTypes = loadDataTypeDefinition(doc);
        System.out.println("Importer: Loading entities");

        Entities entities = new Entities();
        loadEntities(doc, entities);
        System.out.println("Importer: merging entities");
        progress.setPhase(6);
        mergeEntities(context, doc, entities, dataTypes);
        registerCommands(context, dataTypes, XMLUtils.commandIterator(doc.getDocumentElement()));
        System.out.println("Importer: performing no modificators commands");
        progress.setPhase(7);
        // These commands run before the transaction is opened, so none of them holds it.
        performNoModificatingCommands(context);
        System.out.println("Importer: performing modificators commands");
        // Every modifying command runs inside this single transaction of the object context.
        config.getObjectContext().runInTransaction(new Runnable() {
            @Override
            public void run() {
                progress.setPhase(8);
                performModificatingCommands(context);
            }
        });
        System.out.println("Importer: performing of modificators commands done");
    }

    private URL createUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new ImporterException(ImporterException.Reason.MALFORMED_URL, "Malformed URL " + url, e);
        }
    }


    private Document parseXML(File targetFile) {
        BufferedInputStream bufferedInputStream = null;

        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(targetFile));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // External general and parameter entities are turned off so the parser does not
                // pull in outside resources named in the document; a parser that rejects these
                // features is used as it is.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            Document doc = factory.newDocumentBuilder().parse(bufferedInputStream);
            doc.getDocumentElement().normalize();
            return doc;
        } catch (Exception e) {
            // Any failure, including I/O and SAX errors, becomes an ImporterException with
            // XML_PARSING_ERROR; the finally block closes the stream in either case.
            throw new ImporterException(ImporterException.Reason.XML_PARSING_ERROR, "Error while parsing xml file " + targetFile, e);
        } finally {
            IOUtils.closeStream(bufferedInputStream);
        }
    }

    private DataTypes loadDataTypeDefinition(Document doc) {
        DataTypes dataTypes = new DataTypes();
        // Maps each attribute name to a data type so processAttributeValue can later pick an
        // action by its code.
        for (XMLUtils.DataTypeAttribute attribute : XMLUtils.attributeDataTypeIterator(doc)) {
            dataTypes.register(attribute.getName(), attribute.getDataType());
        }
        return dataTypes;
    }

    private void loadEntities(Document doc, Entities entities) {
        for (XMLUtils.XmlEntity xmlEntity : XMLUtils.entityIterator(doc)) {

            // Checked once per element, so a cancelled thread stops at the next XML entity with an
            // INTERRUPTED ImporterException.
            if (Thread.currentThread().isInterrupted()) {
                throw new ImporterException(ImporterException.Reason.INTERRUPTED);
            }
            // Existing entities are reused by name and guid; only unknown guids get a new object,
            // and each one is registered under its guid for the merge pass.
            SyncObject entity = config.getObjectContext().loadEntity(xmlEntity.getEntityName(), xmlEntity.getGuid());
            if (entity == null) {
                entity = config.getObjectFactory().createEntity(xmlEntity.getEntityName(), xmlEntity.getGuid());
            }
            entities.register(xmlEntity.getGuid(), entity);
        }
    }

    private void mergeEntities(ImportContext context, Document doc, Entities entities, DataTypes dataTypes) {
        for (XMLUtils.XmlEntity xmlEntity : XMLUtils.entityIterator(doc)) {
            // Second pass over the same elements; the entity comes from the map filled by
            // loadEntities, so that pass has to run first.
            SyncObject entity = entities.get(xmlEntity.getGuid());

            Long xmlTimestamp = xmlEntity.getTimestamp();
            Long entityTimestamp = entity.getTimestamp();

            // An element is skipped only when timestamps are honoured, both are present and the
            // stored one is not older: stored 200 against XML 150 or 200 skips, against XML 250
            // merges. With ignoreTimestamps set or either timestamp null it always merges.
            if (!(!context.getConfig().isIgnoreTimestamps() && xmlTimestamp != null && entityTimestamp != null && entityTimestamp >= xmlTimestamp)) {

                for (String attributeName : xmlEntity.getAttributeNames()) {
                    String attributeValue = xmlEntity.getAttributeValue(attributeName);
                    processAttributeValue(context, dataTypes, xmlEntity.getEntityName(), entity, attributeName, attributeValue);
                }
                // The persist command is queued after every attribute action for this entity has
                // run.
                context.getCommandList().add(new PersistEntityCommand(entity));
                NodeList xmlElementChildNodes = xmlEntity.getRawXmlElement().getChildNodes();
                // The loop runs to getLength inclusive; item at that index returns null and is
                // passed over by the null check below.
                for (int i = 0; i <= xmlElementChildNodes.getLength(); i++) {
                    Node relationNode = xmlElementChildNodes.item(i);
                    // Child elements whose name contains "Command" are not treated as relations
                    // here.
                    if (relationNode != null && relationNode.getNodeType() == Node.ELEMENT_NODE && !relationNode.getNodeName().contains("Command")) {
                        try {
                            // Every relation the entity currently holds under this child's name is
                            // queued for deletion, so the relations listed in the XML replace the
                            // stored ones instead of adding to them.
                            List<RelationObject> allRelatedEntities = (List<RelationObject>) entity.getProperty(relationNode.getNodeName());
                            for (RelationObject object : allRelatedEntities) {
                                context.getCommandList().add(new DeleteRelationCommand(object));
                            }
                        } catch (Exception e) {
                            // Exceptions whose class simple name is DaoException are ignored and
                            // nothing is queued for deletion; any other failure, such as a
                            // property that is not a list, is rethrown unchecked.
                            if (!e.getClass().getSimpleName().equals("DaoException")) {
                                throw new RuntimeException(e);
                            }
                        }
                    } else {
                        continue;
                    }
                    // Relation names join the simple class names of both sides: an entity class
                    // Track relating to a class Poi gives "TrackPoi".
                    String entityLocalTable = context.getConfig().getObjectFactory().resolveClass(xmlEntity.getEntityName()).getSimpleName();
                    NodeList xmlRelatesToElementChildNodes = relationNode.getChildNodes();
                    for (int j = 0; j <= xmlRelatesToElementChildNodes.getLength(); j++) {
                        Node item = xmlRelatesToElementChildNodes.item(j);
                        if (item != null && item.getNodeType() == Node.ELEMENT_NODE) {
                            String relatedTable = context.getConfig().getObjectFactory().resolveClass(item.getNodeName()).getSimpleName();
                            XMLUtils.XmlEntity xmlRelatesToEntity = new XMLUtils.XmlEntity((Element) item);
                            String refId = xmlRelatesToEntity.getAttributeValue("ref");
                            String relationName = entityLocalTable + relatedTable;
                            // ref must parse as a decimal long; anything else throws
                            // NumberFormatException out of the merge.
                            context.getCommandList().add(new CreateRelationCommand(relationName, xmlEntity.getGuid(), Long.valueOf(refId)));
                        }
                    }
                }
            }
        }
    }


    private void persistEntities(Entities entities) {
        for (SyncObject entity : entities.getValues(config.getObjectFactory().getEntityComparator())) {
            if (Thread.currentThread().isInterrupted()) {
                throw new ImporterException(ImporterException.Reason.INTERRUPTED);
            }
            config.getObjectContext().persistEntity(entity);
        }
    }

    /**
     * Commands go through the same path as attributes, with no entity: the command name selects
     * the data type and therefore the action.
     */
    private void registerCommands(ImportContext context, DataTypes dataTypes, XMLUtils.CommandIterator commandIterator) {
        for (XMLUtils.CommandElement command : commandIterator) {
            processAttributeValue(context, dataTypes, command.getEntityName(), null, command.getCommandName(), command.getCommandValue());
        }
    }

    /**
     * Runs commands in the order the CommandList iterator yields them; importData calls it only
     * inside the transaction.
     */
    private void performModificatingCommands(ImportContextImpl context) {
        Iterator<Command> modificatingCommandsIterator = context.getCommandList().getModificatingCommandsIterator();
        while (modificatingCommandsIterator.hasNext()) {
            modificatingCommandsIterator.next().perform(context);
        }
    }

    private void performNoModificatingCommands(ImportContextImpl context) {
        // Size commands run first, so the transfer total printed below already reflects them.
        Iterator<Command> downloadedFileSizeNoModificatingCommands = context.getCommandList().getDownloadSizeCommandsIterator();
        while (downloadedFileSizeNoModificatingCommands.hasNext()) {
            downloadedFileSizeNoModificatingCommands.next().perform(context);
        }
        System.out.println("Total size of files to download: " + progress.getTransferTotal());
        int totalFiles = 0;
        // With a listener, the non-size commands are counted in a first pass so it learns the
        // total before the first onFileDownloaded call; without one the count stays zero and is
        // not used.
        if (config.getDownloadFileListener() != null) {
            Iterator<Command> noModificatingCommandsIterator = context.getCommandList().getNoModificatingCommandsIterator();
            while (noModificatingCommandsIterator.hasNext()) {
                Command next = noModificatingCommandsIterator.next();
                if (!(next instanceof DownloadedFileSizeCommand)) {
                    totalFiles++;
                }
            }
            config.getDownloadFileListener().onTotalFileCountFigured(totalFiles);
        }
        Iterator<Command> noModificatingCommandsIterator = context.getCommandList().getNoModificatingCommandsIterator();
        while (noModificatingCommandsIterator.hasNext()) {
            Command command = noModificatingCommandsIterator.next();
            // DownloadedFileSizeCommand entries in this iterator already ran above and are
            // skipped; the listener gets one callback per other command performed.
            if (!(command instanceof DownloadedFileSizeCommand)) {
                command.perform(context);
                if (config.getDownloadFileListener() != null) {
                    config.getDownloadFileListener().onFileDownloaded();
                }
            }
        }
    }

    private void processAttributeValue(ImportContext context, DataTypes dataTypes, String entityName, SyncObject entity, String attributeName, String attributeValue) {
        // The attribute's data-type code selects a registered action, which receives the entity
        // (null for commands) and the raw string value.
        int dataTypeCode = dataTypes.getCode(attributeName);
        config.getDataTypeActionRegister().get(dataTypeCode).perform(context, entityName, entity, attributeName, attributeValue);
    }

    /**
     * Sets phase 2 and returns the local file that holds the fetched data.
     */
    public File fetchFile(final URL url, final Parameters parameters, final String unzipDirAbsolutePath) {
        progress.setFetchURL(url);
        progress.setPhase(2);


        String resolvedFileName = null;
        if (config.getImporterDelegate() != null) {
            resolvedFileName = config.getImporterDelegate().resolveImportFileName(url);
        }

        // A file name from the importer delegate wins over the one taken from the URL; either is
        // placed inside the unzip directory path.
        final String filePath = StringUtils.combinePath(unzipDirAbsolutePath, resolvedFileName != null ? resolvedFileName : ImportUtils.extractFileName(url)).getPath();
        if (ImportUtils.isLocalImport(url)) {
            final File source = new File(url.getPath());
            // Local copies report progress against the source length, the same figure used for the
            // space check below.
            progress.setTotal(url, source.length());
            IOUtils.IOProgress downloadOrCopyProgress = new IOUtils.IOProgress() {
                @Override
                public void onProgress(long downloadedBytes, int chunkSize) {
                    progress.setProgress(url, downloadedBytes);
                }

                @Override
                public long getTotalSize() {
                    return source.length();
                }
            };
            StorageHelper storageHelper = StorageHelper.getInstance();
            final File target = storageHelper.saveFile(filePath, source.length());
            // A null from saveFile means no space for the source length and ends the import.
            if (target == null) {
                throw new ImporterException(ImporterException.Reason.NO_SPACE_AVAILABLE, "No space for " + filePath + " with size " + source.length());
            }
            IOUtils.copyFile(source, target, downloadOrCopyProgress);
            return target;
        } else if (ImportUtils.isRemoteImport(url)) {
            // Remote fetches go through the configured HTTP client with the request parameters; a
            // method other than POST or GET is an IllegalStateException.
            if (config.getDownloadFileMethod() == ImporterConfig.DownloadFileMethod.POST) {
                return config.getImporterHttpClient().post(url, filePath, parameters, progress);
            } else if (config.getDownloadFileMethod() == ImporterConfig.DownloadFileMethod.GET) {
                return config.getImporterHttpClient().get(url, filePath, parameters, progress);
            } else {
                throw new IllegalStateException("Unsupported download method " + config.getDownloadFileMethod());
            }
        } else {
            // A URL that ImportUtils classifies as neither local nor remote cannot be fetched.
            throw new ImporterException(ImporterException.Reason.PROTOCOL_NOT_DEFINED, "Protocol is not defined");
        }
    }

    /**
     * Inner class, so it shares the outer config and progress; the two directory fields stay null
     * until importData sets them after fetching.
     */
    private class ImportContextImpl implements ImportContext {
        public final CommandList commandList;
        private String fullUnzipDir;
        private String fullDataDir;

        private ImportContextImpl() {
            commandList = new CommandList();
        }

        @Override
        public ImporterConfig getConfig() {
            return config;
        }

        @Override
        public CommandList getCommandList() {
            return commandList;
        }

        @Override
        public String getFullUnzipDir() {
            return fullUnzipDir;
        }

        public void setFullUnzipDir(String fullUnzipDir) {
            this.fullUnzipDir = fullUnzipDir;
        }

        @Override
        public ImportProgress getProgress() {
            return progress;
        }

        public void setFullDataDir(String fullDataDir) {
            this.fullDataDir = fullDataDir;
        }

        @Override
        public String getFullDataDir() {
            return fullDataDir;
        }
    }
}
