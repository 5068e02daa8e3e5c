/*
 * Sends an uploaded stream to a loader chosen by name and reports whether processing went through.
 * For CLOCK_INOUT, a SmartClockInterface built from the configuration parses the stream into field
 * definitions and rows. Those rows become sorted ClockEntry objects; each is validated and saved
 * through PresenceUtils, and each failing row is rebuilt from its original record and logged. For
 * LOADING, or any name ending in LOADING, a LoaderInterface loads the stream itself. In every
 * branch the loader is initialised before the stream is read.
 */
package com.zalsavel.files_processor;

import com.zalsavel.files_processor.inout.in.Champ;
import com.zalsavel.files_processor.inout.in.SmartClockDataWrapper;
import com.zalsavel.files_processor.inout.in.SmartClockLigneDonnees;
import com.zalsavel.files_processor.loading.LoaderInterface;
import com.zalsavel.files_processor.utils.PresenceUtils;
import com.zalsavel.medicasoft.server.dao.DaoContext;
import com.zalsavel.medicasoft.shared.ModelBase;

import java.io.InputStream;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class responsable de traitement de fichiers chargees. Les fichiers peuvent etre: - Presence du personnel - Loading
 * divers
 *
 */
public class Processor {

    /**
     *
     * @param champs
     * @param l
     * @return
     */
    private static String rebuildRow(ArrayList<Champ> champs, SmartClockLigneDonnees l) {
        // Concatenates the raw values of the defined fields in champs order with no separator,
        // skipping nulls; e.g. values A7, null and 09 give A709. Returns null when either argument
        // is null.
        if (champs != null && l != null) { //Rebuild the row
            StringBuilder builder = new StringBuilder();
            for (Champ c : champs) {
                if (l.getElementAt(c.getFieldPositionNumerique()) != null) { //Processing the current field
                    builder.append(l.getElementAt(c.getFieldPositionNumerique()));
                }
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Operation de traitement de fichiers recus
     *
     * @param _dao
     * @param institution
     * @param name
     * @param configurationXml
     * @param stream
     * @return
     */
    public static boolean process(DaoContext<ModelBase> _dao, String institution, String name, String configurationXml, InputStream stream) {
        // Stays false for unknown names and for any exception that escapes a branch; for
        // CLOCK_INOUT it becomes true once every row was attempted, even if some rows failed.
        boolean success = false;
        // This test and the LOADING test are case-insensitive, while the endsWith test further
        // down is case-sensitive.
        if ("CLOCK_INOUT".equalsIgnoreCase(name)) {
            //SmartClockLoader
            int nbRows = 0;
            int nbSuccess = 0;
            int nbFailed = 0;
            // SmartClockInterface hands configurationXml to SmartClockLoader as its byte input.
            SmartClockInterface loader = new SmartClockInterface(institution, configurationXml);
            StringBuilder badLines = new StringBuilder();
            try {
                loader.initialiser();
                Logger.getLogger(Processor.class.getName()).log(Level.INFO, "Loader interface initialise");
                Logger.getLogger(Processor.class.getName()).log(Level.INFO, "recuperation de fichier");
                SmartClockDataWrapper wrapper = loader.getFileRecords(stream);
                ArrayList<Champ> champs = wrapper.getChamps();
                // With no field definitions or no entries, nothing is processed and false is
                // returned without a log message.
                if (champs != null) {
                    ArrayList<SmartClockLigneDonnees> records = wrapper.getDatas();
                    ArrayList<ClockEntry> entries = ClockEntry.toClockEntryArray(records, champs);
                    if (entries != null) {
                        // These are declared outside the loop, so each keeps what an earlier entry
                        // set until a matching field assigns it again.
                        String idIndividual = null;
                        Date dateJour = null;
                        String heure = null;
                        boolean endOperation = false;
                        // Counts the parsed records, which is the same number as the entries built
                        // from them.
                        nbRows = records.size();
                        String idIndividualName = null;
                        for (ClockEntry l : entries) {
                            try {
                                for (Champ c : champs) {
                                    if ("codeEmploye".equalsIgnoreCase(c.getNom()) || "idProfesseur".equalsIgnoreCase(c.getNom()) || "idEleve".equalsIgnoreCase(c.getNom()) || "idEtudiant".equalsIgnoreCase(c.getNom())) {
                                        // The replacement pair was already applied when the entry
                                        // was built.
                                        idIndividual = l.getCodeEmploye();
                                        idIndividualName = c.getNom();
                                    }
                                    if ("dateJour".equalsIgnoreCase(c.getNom())) {
                                        String sdj = l.getDateJour();
                                        // The day is parsed only when the field has a format;
                                        // otherwise dateJour is not assigned for this entry.
                                        if (c.getFormat() != null && !c.getFormat().isEmpty()) {
                                            dateJour = Utilities.toDate(sdj, c.getFormat());
                                        }
                                    }
                                    if ("heureArrivee".equalsIgnoreCase(c.getNom())) {
                                        heure = l.getHeure();
                                        // The time is reformatted only when the field has both a
                                        // replacement pair and a format; if parsing yields null,
                                        // the raw text is kept.
                                        if (c.getRemplacer() != null && heure != null) {
                                            if (c.getFormat() != null && !c.getFormat().isEmpty()) {
                                                Time time = Utilities.toTime(heure, c.getFormat());
                                                if (time != null) {
                                                    heure = Utilities.formatTime(time);
                                                }
                                            }
                                        }
                                    }
                                }
                                // A row missing any of the three values, or with a blank code or
                                // time, fails through the catch and finally blocks below.
                                if (idIndividual == null || idIndividual.isEmpty() || dateJour == null || heure == null || heure.isEmpty()) {
                                    throw new Exception("Le fichier a l'air corrompu. Impossible de recuperer les informations(Code/Date/Heure:" + idIndividual + "/" + dateJour + "/" + heure + ")");
                                }
                                // The name of the field that supplied the code is passed along
                                // with the code, date and time.
                                PresenceUtils.enregistrerInformationFromSmartClock(_dao, idIndividualName, idIndividual, dateJour, heure);
                                nbSuccess++;
                                // Marks the row as done so the finally block does not count it as
                                // failed.
                                endOperation = true;
                            } catch (Exception ex) {
                                ex.printStackTrace(System.out);
                                Logger.getLogger(Processor.class.getName()).log(Level.SEVERE, "Erreur lors du loading des presences. Le loader n'est pas intialise. Cause: " + ex, ex);
                            } finally {
                                // Each row that did not reach the save counts once as failed;
                                // l.getIndex() still points at its record despite the sort, so the
                                // logged line is the original row.
                                if (!endOperation) {
                                    nbFailed++;
                                    String ligne = rebuildRow(champs, records.get(l.getIndex()));
                                    if (ligne != null) {
                                        Logger.getLogger(Processor.class.getName()).log(Level.INFO, "Erreur lors du loading des presences. Le loader n''est pas intialise. Donnees: {0}", ligne);
                                        badLines.append(ligne);
                                        badLines.append("\n");
                                    }
                                }
                                // Reset so the next entry starts as not done.
                                endOperation = false;
                            }
                        }
                        //Traitement de lignes en echec
                        if (!badLines.toString().trim().isEmpty()) {
                        }

                        // nbRows equals nbSuccess plus nbFailed, since each entry takes exactly
                        // one of the two paths above.
                        StringBuilder vMessage = new StringBuilder();
                        vMessage.append(nbRows);
                        vMessage.append(" lignes de donnees traitees, ");
                        vMessage.append(nbSuccess);
                        vMessage.append(" lignes reussies et ");
                        vMessage.append(nbFailed);
                        vMessage.append(" echouees.");

                        Logger.getLogger(Processor.class.getName()).log(Level.INFO, vMessage.toString());

                        success = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
                Logger.getLogger(Processor.class.getName()).log(Level.INFO, "Erreur lors du loading des presences. Le loader n'est pas intialise. Cause: " + ex, ex);
            }
        } else if ("LOADING".equalsIgnoreCase(name)) {
            //LoaderInterface
            LoaderInterface loader = new LoaderInterface(_dao, institution, name, configurationXml);
            try {
                loader.initialiser();
                Logger.getLogger(Processor.class.getName()).log(Level.INFO, "recuperation de fichier");
                loader.loadFiles(stream);
                Logger.getLogger(Processor.class.getName()).log(Level.INFO, "Fichier recupere");
                success = true;
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
                Logger.getLogger(Processor.class.getName()).log(Level.SEVERE, "Erreur lors du loading des presences. Le loader n''est pas intialise. Cause: {0}", ex.toString());
            }
        } else if (name != null && name.endsWith("LOADING")) {
            //LoaderInterface
            LoaderInterface loader = new LoaderInterface(_dao, institution, name, configurationXml);
            try {
                loader.initialiser();
                Logger.getLogger(Processor.class.getName()).log(Level.INFO, "recuperation de fichier");
                loader.loadFiles(stream);
                Logger.getLogger(Processor.class.getName()).log(Level.INFO, "Fichier recupere");
                success = true;
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
                Logger.getLogger(Processor.class.getName()).log(Level.SEVERE, "Erreur lors du loading des presences. Le loader n''est pas intialise. Cause: {0}", ex.toString());
            }
        }
        return success;
    }
}
