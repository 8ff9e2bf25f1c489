/*
 * Static helpers for the validator. They collect a directory tree, list the files matching a glob
 * either flat or recursively, and read a file as UTF-8 text. They also check that a path exists
 * and test a rule type against the cloud and connector type maps in Config.
 */
package branobex.saas.tools.validator;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import branobex.saas.tools.validator.object.Rule;

public class Util {
    
    private static final Logger LOG = LogManager.getLogger(Util.class);

    /**
     * Returns the start path first, followed by every directory below it in depth-first pre-order.
     */
    public static List<Path> getPathSubDirectories(Path path) {
        return getPathSubDirectories(path, null);
    }
    
    /**
     * Appends into one shared list across the recursion; path is expected to name a directory.
     */
    private static List<Path> getPathSubDirectories(Path path, List<Path> paths) {
        if( paths == null ) {
            paths = new ArrayList<>();
        }
        paths.add(path);
        File[] directories = new File(path.toString()).listFiles(File::isDirectory);
        for(File directory : directories) {
            Path d = Paths.get(directory.getAbsolutePath());
            getPathSubDirectories(d, paths);
        }
        return paths;
    }

    /**
     * String form used by the recursive call in getFiles.
     */
    static List<File> getFiles(String filename, String glob, boolean recursive) throws IOException {
        File fs = new File(filename);
        return getFiles(fs, glob, recursive);
    }

    /**
     * Return a List<File> of file in a given path using a glob.
     *  
     * @param file The File path to search
     * @param glob The glob to match against
     * @param recursive Should a recursive search take place
     * 
     * @return List<File> of files to handle
     * 
     * @throws IOException
     */
    public static List<File> getFiles(File file, String glob, boolean recursive) throws IOException {
        // Need an absolute path
        file = file.getAbsoluteFile();
        
        // Do the logic to reduce the # of files returned matching the glob
        if( glob == null || glob.length() == 0) {
            // Matches absolute paths whose last name contains a dot, so files without an extension
            // are skipped.
            glob = "glob:**/*.*";
        }
        if( !glob.startsWith("glob:") ) {
            glob = "glob:" + glob;
        }
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher(glob);
        
        // Validate incomming File
        if( file == null ) {
            throw new IllegalArgumentException("No file specified");
        }
        // A missing path raises an IOException before any listing.
        throwIfFileNotExists(file);
        List<File> resultList =  new ArrayList<>();
        // Single file
        if( file.isFile() ) {
            if( matcher.matches(file.toPath()) ) {
                resultList.add(file);
                LOG.debug("Adding single file {}", file);
            } else {
                LOG.debug("File {} does not match glob {}", file, glob);
            }
        } else {
            // Lists only the direct children unless recursive is set. Results follow the order
            // from listFiles, with each subdirectory's matches inserted where that directory
            // appears.
            File [] fList = file.listFiles();
            for (File f : fList) {
                // Need an absolute file
                f = f.getAbsoluteFile();
                
                if (f.isFile()) {
                    if( matcher.matches(f.toPath()) ) {
                        LOG.debug("Adding file: {}", f);
                        resultList.add(f);
                    } else {
                        LOG.debug("File '{}' did not match {}", f, glob);
                    }
                } else if (f.isDirectory()) {
                    if( recursive ) {
                        LOG.debug("Calling recursive lookup on directory {}", f);
                        // The glob already carries its prefix, so the startsWith check keeps the
                        // recursive call from adding it twice.
                        resultList.addAll(getFiles(f.getAbsolutePath(), glob, recursive));
                    } 
                }
            }
            return resultList;
        }
        return resultList;
    }
    
    /**
     * Reads file, attempts to deal with I/O sync issues that are common on Windows with file read/write.
     *
     * @param file file to read
     * @return String containing the contents of the file
     * @throws IOException
     */
    public static String getFileToString(File file) throws IOException {
        // Throws if the file is missing; otherwise the whole file is decoded as UTF-8, and an
        // IOException from the read reaches the caller.
        if( !file.exists() ) {
            throw new IOException("Could not find filename " + file.getAbsolutePath());
        }

        String content = null;
        int retry = 0;
        while(content == null && retry < 3) {
            if( retry > 0 ) {
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                    /* Do nothing */
                }
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            content = new String(bytes, "UTF-8");
            ++retry;
        }

        return content;
    }

    public static void throwIfFileNotExists(File file) throws IOException {
        throwIfFileNotExists(file, false);
    }
    
    /**
     * The directory test runs first, so a missing path checked with isDirectory true reports "is
     * not a directory".
     */
    public static void throwIfFileNotExists(File file, boolean isDirectory) throws IOException {
        if( isDirectory && !file.isDirectory() ) {
            throw new IOException("File '" + file + " is not a directory.");
        }
        if( !file.exists() ) {
            throw new IOException("File or Directory '" + file + " does not exist.");
        }
    }

    /**
     * Exact, case-sensitive lookup in the key set of the configured cloud rule types; a null type
     * gives false.
     */
    public static final boolean isCloudRule(String type) {
        if( type == null ) {
            return false;
        }
        return Config.getInstance().getCloudRuleTypes().keySet().contains(type);
    }
    
    /**
     * A null rule, or one whose type is null, is not a cloud rule.
     */
    public static final boolean isCloudRule(Rule rule) {
        if( rule == null )
            return false;
        return isCloudRule(rule.getType());
    }
    
    /**
     * Same lookup as isCloudRule, but against the configured connector rule types.
     */
    public static final boolean isConnectorRule(String type) {
        if( type == null ) {
            return false;
        }
        return Config.getInstance().getConnectorRuleTypes().keySet().contains(type);
    }
    
    public static final boolean isConnectorRule(Rule rule) {
        if( rule == null )
            return false;
        return isConnectorRule(rule.getType());
    }

}
