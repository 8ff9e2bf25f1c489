/*
 * Loads a rule from a file, choosing the loader by the file's extension. A .bsh file's bytes are
 * read as UTF-8 text into a new Rule's source. An .xml file is deserialized into a Rule with the
 * Simple XML Persister. Any other extension fails with an IOException, and both loaders record the
 * file on the rule.
 */
package branobex.saas.tools.validator;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import branobex.saas.tools.validator.object.Rule;

/**
 * Service to centralize input of rules
 *
 */
public class RuleService {

    private static final Logger LOG = LogManager.getLogger(RuleService.class);

    /**
     * Finds, fetches and loads the actual rule. Assumes file type will provide rule.
     *
     * @param file the rule file, either .bsh or .xml
     * @return the Rule object updated with rule source and other metadata.
     * @throws IOException
     */
    public static final Rule getRule(File file) throws IOException, URISyntaxException {
        // The match is case-sensitive, so "RULE.XML" is rejected, and a null file has no extension
        // and falls to the default case.
        String extension = getFileExtension(file);
        if( extension == null )
            extension = "";
        
        Rule rule = null;
        switch (extension) {
            case "bsh":
                rule = getScriptFromBshFile(file);
                break;
            case "xml":
                rule = getScriptFromXmlFile(file);
                break;
            default:
                throw new IOException("Cannot instantiate file '"+file+"', must be a .bsh or .xml file");
        }
        return rule;
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz" and "rule." gives "". A name
     * without a dot, or a null file, gives null.
     */
    private static final String getFileExtension(File file) {
        if( file == null )
            return null;
        String filename = file.getName();
        if( filename.contains(".") ) {
            return filename.substring(filename.lastIndexOf(".") + 1);
        }
        return null;
    }

    private static final Rule getScriptFromBshFile(File file) throws IOException, URISyntaxException {
        Rule rule = new Rule();

        // Was the original file
        rule.setFile(file);
        
        // A missing .bsh file yields a Rule with its file set but no source, rather than an error.
        if( file.exists() ) {
            rule.setSource(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        
        return rule;
    }

    
    private static final Rule getScriptFromXmlFile(File file) throws IOException, URISyntaxException {
        LOG.debug("Fetch script form XML file");

        if( file == null ) {
            throw new IOException("No file specified");
        }

        Serializer serializer = new Persister();
        Rule rule = new Rule();

        // Read the XML
        try {
            // Any parse failure is wrapped in an IOException naming the file, with the parser's
            // message and cause.
            rule = serializer.read(Rule.class, file);
        } catch (Exception e1) {
            throw new IOException("Could not read rule " + file + ". " + e1.getLocalizedMessage(), e1);
        }
        
        rule.setFile(file);
        
        return rule;
    }

}
