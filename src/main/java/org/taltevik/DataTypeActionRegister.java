package org.taltevik;

import java.net.MalformedURLException;
import java.net.URL;

import org.taltevik.command.DownloadFileCommand;
import org.taltevik.command.DownloadedFileSizeCommand;
import org.taltevik.utils.ImportUtils;
import org.taltevik.utils.StringUtils;

/**
 * The action of each data type, by the code DataTypes gives. A value is converted and set on the
 * entity; a file value is downloaded into the data directory and the entity gets its file name.
 */
public class DataTypeActionRegister {

    private final DataTypeAction[] actions = new DataTypeAction[DataType.values().length];

    public DataTypeActionRegister() {
        for (DataType type : DataType.values()) {
            actions[type.ordinal()] = type == DataType.FILE ? new FileAction() : new PropertyAction(type);
        }
    }

    public DataTypeAction get(int code) {
        return actions[code];
    }

    private static class PropertyAction implements DataTypeAction {

        private final DataType type;

        PropertyAction(DataType type) {
            this.type = type;
        }

        @Override
        public void perform(ImportContext context, String entityName, SyncObject entity, String attributeName, String attributeValue) {
            if (entity != null) {
                entity.updateProperty(attributeName, type.convert(attributeValue));
            }
        }
    }

    /**
     * Queues the size query and the download of the file at the value's address (after the
     * interceptor has rewritten it); the file is saved as the last segment of that address.
     */
    private static class FileAction implements DataTypeAction {

        @Override
        public void perform(ImportContext context, String entityName, SyncObject entity, String attributeName, String attributeValue) {
            if (attributeValue == null || attributeValue.isEmpty()) {
                if (entity != null) {
                    entity.updateProperty(attributeName, null);
                }
                return;
            }
            ImporterConfig config = context.getConfig();
            String address = attributeValue;
            if (config.getDownloadFileInterceptor() != null) {
                address = config.getDownloadFileInterceptor().interceptUrl(entityName, attributeName, address);
            }
            URL url;
            try {
                url = new URL(address);
            } catch (MalformedURLException e) {
                throw new ImporterException(ImporterException.Reason.MALFORMED_URL, "Malformed URL " + address, e);
            }
            String fileName = ImportUtils.extractFileName(url);
            if (entity != null) {
                entity.updateProperty(attributeName, fileName);
            }
            context.getCommandList().add(new DownloadedFileSizeCommand(url));
            context.getCommandList().add(new DownloadFileCommand(url, StringUtils.combinePath(config.getDataDirName(), fileName).getPath()));
        }
    }
}
