package eu.zenrelia.billing;

import java.net.URL;

import org.taltevik.ImporterDelegate;

/**
 * The content server answers a product download with a plain XML document; its address
 * (".../services/download?...") has no file name, so the document is saved under this one.
 */
public class JMImporterDelegate implements ImporterDelegate {

    @Override
    public String resolveImportFileName(URL url) {
        return "product.xml";
    }
}
