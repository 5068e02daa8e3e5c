/*
 * Wraps a SmartClockLoader built from configuration text kept since construction, passing the
 * institution and a system creation user as extra parameters. initialiser must run first: it
 * creates the loader only when the configuration is non-null. loadFiles and getFileRecords throw
 * when no loader exists. A failure the loader reports as a message string is raised as an
 * exception.
 */
package com.zalsavel.files_processor;

import com.zalsavel.files_processor.inout.in.SmartClockDataWrapper;
import com.zalsavel.files_processor.inout.in.SmartClockLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;

public class SmartClockInterface {

    /*===============Attributes===================*/
    private SmartClockLoader loader;
    private String institution = null;
    /**
     * When null, initialiser creates no loader, so later loading calls throw.
     */
    private String conf = null;

    /*===============Constructors===================*/
    /**
     *
     * @param institution
     * @param conf
     */
    public SmartClockInterface(String institution, String conf) {
        super();
        this.conf = conf;
        this.institution = institution;
    }

    public SmartClockInterface() {
        this(null, null);
    }

    /*===============Methods===================*/
    public void initialiser() throws Exception {
        try {
            if (conf != null) {
                // getBytes() encodes the configuration text with the platform default charset.
                loader = new SmartClockLoader(new ByteArrayInputStream(conf.getBytes()));
                HashMap<String, String> extraParametres = new HashMap<String, String>();
                extraParametres.put("INSTITUTION", institution);
                //Ajout de user
                extraParametres.put("CREATION_USER", "SYSTEM");
                extraParametres.put("creationUser", "SYSTEM");
                loader.initialiser(extraParametres);
            }
        } catch (Exception ex) {
            // Exceptions are rethrown unchanged.
            throw ex;
        }
    }

    /**
     *
     * @return
     */
    public String getArchiveFolder() {
        // Null until initialiser has built a loader.
        if (loader != null) {
            return loader.getArchiveFolder();
        }
        return null;
    }

    /**
     *
     * @param stream
     * @throws SQLException
     * @throws Exception
     */
    public void loadFiles(InputStream stream) throws SQLException, Exception {
        if (loader != null) {
            String message = loader.loadFiles(stream);
            // A non-null message from the loader means failure and is raised as an exception; null
            // means success.
            if (message != null) {
                throw new Exception(message);
            }
        } else {
            throw new Exception("Erreur inattendue. Loader n'est pas initialise. S'il vous plait appelez votre adminstrateur.");
        }
    }

    /**
     *
     * @param stream
     * @return
     */
    public SmartClockDataWrapper getFileRecords(InputStream stream) throws SQLException, Exception {
        if (loader != null) {
            return loader.getFileRecords(stream);
        } else {
            throw new Exception("Erreur inattendue. Loader n'est pas initialise. S'il vous plait appelez votre adminstrateur.");
        }
    }

    /**
     *
     * @throws SQLException
     * @throws Exception
     */
    public SmartClockDataWrapper getFileRecords() throws SQLException, Exception {
        // Passes a null stream through the same path, so it still throws when no loader was built.
        return getFileRecords(null);
    }
}
