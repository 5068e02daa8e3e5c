/*
 * Loads text records from a stream into model objects and inserts each one through a DaoContext.
 * parse builds an instance from a loading-param XML element and its champ, pre-operation,
 * post-operation and extra-parametres children. It passes a null DAO, so setDao must be called
 * before loading. performAction and loadFile read the stream line by line, drop the header lines,
 * and group multiLigne consecutive lines that share a leading key into one record. Each record is
 * wrapped in LigneDonnees and passed to construireModel, which instantiates the model class named
 * by table and fills it through reflective setters. The two loaders differ only in how they react
 * to empty input, short records and failed inserts.
 */
package com.zalsavel.files_processor.inout.in;

import com.zalsavel.files_processor.Utilities;
import com.zalsavel.files_processor.inout.ExtraParametre;
import com.zalsavel.files_processor.inout.PostOperation;
import com.zalsavel.files_processor.inout.PreOperation;
import com.zalsavel.medicasoft.server.dao.DaoContext;
import com.zalsavel.medicasoft.shared.ModelBase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one loading configuration. The loaders read its fields on every call, so a setter called
 * between two loads changes how the next stream is split and mapped.
 */
public class LoadingParam {
    /**
     * When true, a line starting with total: in any case is handled like a blank line, and a line
     * starting with employee# is dropped while a record is gathered. parse sets it true unless
     * exclus-sommation is N.
     */
    private boolean exclusSommation;

    private String ID;
    private String description;
    /**
     * A non-blank separateurChamp selects key comparison by separator. Otherwise a non-blank
     * encadreurChamp selects comparison by the quoted value, and otherwise the width of the first
     * champ is used. table is the simple name of the model class that construireModel loads.
     */
    private String separateurChamp, encadreurChamp, table, repertoire, archive, patternFichier, niveauLog;
    private PreOperation preOperation;
    private PostOperation postOperation;
    private ExtraParametre extraParametre;
    /**
     * Field definitions in file order. construireModel calls one setter per non-excluded entry in
     * this order, and the fixed-width key comparison uses the width of the first entry.
     */
    private ArrayList<Champ> champs;
    /**
     * Values for champs of type extra, looked up by champ name. This map is filled only through
     * setExtraParametres and addExtraParametres; parse does not fill it.
     */
    private HashMap<String, String> extraParametres;
    /**
     * Number of physical lines that form one record. It must be non-null because the loaders unbox
     * it. With zero or less, no record line is read and the load ends after the header pass.
     */
    private Integer multiLigne;
    /**
     * The number of lines dropped once, at the start of the stream; zero or less drops none.
     */
    private int exclusLigne;
    /**
     * Built only when encadreurChamp is non-null. When it is null, p also stays null, and that
     * turns off the quoted-key comparison in both loaders.
     */
    private StringBuilder pattern;
    private Pattern p;
    /**
     * Receives each built model through setModel, followed by insert. parse leaves it null, so a
     * load started before setDao fails on the first complete record.
     */
    private DaoContext<ModelBase> _dao;

    private LoadingParam() {
    }

    private LoadingParam(String ID, Integer multiLigne, int exclusLigne, String description,
                         String separateurChamp, String encadreurChamp,
                         boolean exclusSommation, String table, String niveauLog) {
        this.ID = ID;
        this.description = description;
        this.separateurChamp = separateurChamp;
        this.encadreurChamp = encadreurChamp;
        this.table = table;
        this.niveauLog = niveauLog;
        this.exclusSommation = exclusSommation;
        this.multiLigne = multiLigne;
        this.exclusLigne = exclusLigne;
        if (encadreurChamp != null) {
            this.pattern=new StringBuilder();
            this.pattern.append("(.*?)");
            this.pattern.append(Pattern.quote(encadreurChamp));
            this.pattern.append("(.*?)");
            this.pattern.append(Pattern.quote(encadreurChamp));
            this.pattern.append(".*?");
            // Group 2 is the text between the first two occurrences of encadreurChamp on a line.
            // With a double quote as encadreurChamp, the line "A12";"x" gives A12. encadreurChamp
            // is quoted, so characters such as . or | are matched literally.
            p = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * Stores the configuration. When encadreurChamp is non-null, it also compiles the key pattern,
     * whose group 2 is the text between the first two encadreurChamp marks, matched
     * case-insensitively.
     */
    public LoadingParam(DaoContext<ModelBase> _dao, String ID, Integer multiLigne, int exclusLigne, String description,
                        String separateurChamp, String encadreurChamp,
                        boolean exclusSommation, String table, String repertoire, String archive, String patternFichier,
                        String niveauLog) {
        this._dao = _dao;
        this.ID = ID;
        this.description = description;
        this.separateurChamp = separateurChamp;
        this.encadreurChamp = encadreurChamp;
        this.table = table;
        this.repertoire = repertoire;
        this.archive = archive;
        this.patternFichier = patternFichier;
        this.niveauLog = niveauLog;
        this.exclusSommation = exclusSommation;
        this.multiLigne = multiLigne;
        this.exclusLigne = exclusLigne;
        if (encadreurChamp != null) {
            this.pattern=new StringBuilder();
            this.pattern.append("(.*?)");
            this.pattern.append(Pattern.quote(encadreurChamp));
            this.pattern.append("(.*?)");
            this.pattern.append(Pattern.quote(encadreurChamp));
            this.pattern.append(".*?");
            p = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
        }

    }

    public DaoContext<ModelBase> getDao() {
        return _dao;
    }

    public void setDao(DaoContext<ModelBase> _dao) {
        this._dao = _dao;
    }

    public int getExclusLigne() {
        return exclusLigne;
    }

    public void setExclusLigne(int exclusLigne) {
        this.exclusLigne = exclusLigne;
    }

    public Integer getmultiLigne() {
        return multiLigne;
    }

    public void setmultiLigne(Integer multiLigne) {
        this.multiLigne = multiLigne;
    }

    public boolean isExclusSommation() {
        return exclusSommation;
    }

    public void setExclusSommation(boolean exclusSommation) {
        this.exclusSommation = exclusSommation;
    }

    public ArrayList<Champ> getChamp() {
        return champs;
    }

    public void setChamp(ArrayList<Champ> champs) {
        this.champs = champs;
    }

    public ExtraParametre getExtraParametre() {
        return extraParametre;
    }

    public void setExtraParametre(ExtraParametre extraParametre) {
        this.extraParametre = extraParametre;
    }

    public PostOperation getPostOperation() {
        return postOperation;
    }

    public void setPostOperation(PostOperation postOperation) {
        this.postOperation = postOperation;
    }

    public PreOperation getPreOperation() {
        return preOperation;
    }

    public void setPreOperation(PreOperation preOperation) {
        this.preOperation = preOperation;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getEncadreurChamp() {
        return encadreurChamp;
    }

    public void setEncadreurChamp(String encadreurChamp) {
        this.encadreurChamp = encadreurChamp;
    }

    public String getSeparateurChamp() {
        return separateurChamp;
    }

    public void setSeparateurChamp(String separateurChamp) {
        this.separateurChamp = separateurChamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPatternFichier() {
        return patternFichier;
    }

    public void setPatternFichier(String patternFichier) {
        this.patternFichier = patternFichier;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getRepertoire() {
        return repertoire;
    }

    public void setRepertoire(String repertoire) {
        this.repertoire = repertoire;
    }

    /**
     * Creates the list on first use, so a configuration with no champ elements keeps champs null.
     * In that case construireModel sets no field at all.
     */
    public void addChamp(Champ c) {
        if (this.champs == null) {
            this.champs = new ArrayList();
        }
        this.champs.add(c);
    }

    public void setExtraParametres(HashMap<String, String> extraParametres) {
        this.extraParametres = extraParametres;
    }

    /**
     * Creates the map on first use. Putting the same name again replaces the earlier value.
     */
    public void addExtraParametres(String nom, String valeur) {
        if (this.extraParametres == null) {
            this.extraParametres = new HashMap<>();
        }
        this.extraParametres.put(nom, valeur);
    }

    public String getNiveauLog() {
        return niveauLog;
    }

    public void setNiveauLog(String niveauLog) {
        this.niveauLog = niveauLog;
    }

    private String formatFonction(LigneDonnees donnees, String fonction) {
        String value = fonction;
        if (donnees != null && value != null && value.trim().length() > 0) {
            Pattern hashPattern = Pattern.compile("#[0-9]*");
            Matcher m = hashPattern.matcher(fonction);
            boolean result = m.find();
            while (result) {
                String group = m.group();
                String valeur = donnees.getElementAt(Integer.parseInt(group.substring(1)));
                value = value.replaceAll(group, "'" + valeur.trim() + "'");
                result = m.find();
            }
        }
        return value;
    }


    /**
     * Calls one setter on a new model per non-excluded champ, in list order. Any reflective
     * failure or parse failure propagates to the loader calling it. getMethod matches parameter
     * types exactly, so setters must take String, Date or a wrapper type such as Integer; a setter
     * taking a primitive int is not found.
     */
    private ModelBase construireModel(String fileName, LigneDonnees donnees) throws ClassNotFoundException,
            NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // For a table of Patient, this loads Utilities.DEFAULT_PKGE_NAME followed by
        // .shared.model.Patient. That class needs a public no-argument constructor for the next
        // line.
        Class modelClass = Class.forName(Utilities.DEFAULT_PKGE_NAME + ".shared.model." + this.table);
        ModelBase model = (ModelBase) modelClass.getConstructor().newInstance();
        // With no champs, the new model is returned with no field set.
        if (champs != null && champs.size() > 0) {
            for (int i = 0; i < champs.size(); i++) {
                Champ c = champs.get(i);
                if (!c.isExclus()) {
                    // The value at the champ's numeric position is read for every non-excluded
                    // champ, even for extra and meta champs, which take their values elsewhere.
                    String valeur = donnees.getElementAt(champs.get(i).getFieldPositionNumerique());
                    // The setter name is set plus the champ name with its first letter
                    // upper-cased. For example, nom dateNaissance gives setDateNaissance.
                    String nomMethode = "set" + c.getNom().substring(0, 1).toUpperCase() + c.getNom().substring(1);
                    // Type names are compared in lower case, so Integer and INTEGER both match.
                    // Any type not listed falls to default and is passed as a String.
                    switch (c.getType().toLowerCase()) {
                        case "char":
                        case "string":
                            // A null value is skipped, but an empty string is set as it is. The
                            // value is trimmed only when a remplacer pair exists; then every
                            // literal occurrence of element 0 is replaced by element 1. For
                            // example, with the pair comma and dot, the text " 3,5 " becomes 3.5.
                            if (valeur != null) {
                                if (c.getRemplacer() != null) {
                                    model.getClass().getMethod(nomMethode, String.class).invoke(model, valeur.toString().trim().replace(c.getRemplacer()[0], c.getRemplacer()[1]));
                                } else {
                                    model.getClass().getMethod(nomMethode, String.class).invoke(model, valeur.toString());
                                }
                            }
                            break;
                        case "date":
                            // Blank values leave the date unset. The text and the champ format are
                            // passed to Utilities.toDate, and the text is trimmed and replaced
                            // first only when a remplacer pair exists.
                            if (valeur != null && valeur.trim().length() > 0) {
                                if (c.getRemplacer() != null) {
                                    model.getClass().getMethod(nomMethode, java.util.Date.class).invoke(model, Utilities.toDate(valeur.toString().trim().replace(c.getRemplacer()[0], c.getRemplacer()[1]), c.getFormat()));
                                } else {
                                    model.getClass().getMethod(nomMethode, java.util.Date.class).invoke(model, Utilities.toDate(valeur.toString(), c.getFormat()));
                                }
                            }
                            break;
                        case "int":
                        case "integer":
                            // Blank values leave the field unset. The blank test trims the text
                            // but the parse does not, so the value must carry no surrounding
                            // spaces; " 12" raises NumberFormatException, as does a value out of
                            // range. The same holds for the numeric cases that follow.
                            if (valeur != null && valeur.trim().length() > 0) {
                                model.getClass().getMethod(nomMethode, Integer.class).invoke(model, Integer.parseInt(valeur.toString()));
                            }
                            break;
                        case "long":
                            if (valeur != null && valeur.trim().length() > 0) {
                                model.getClass().getMethod(nomMethode, Long.class).invoke(model, Long.parseLong(valeur.toString()));
                            }
                            break;
                        case "short":
                            if (valeur != null && valeur.trim().length() > 0) {
                                model.getClass().getMethod(nomMethode, Short.class).invoke(model, Short.parseShort(valeur.toString()));
                            }
                            break;
                        case "float":
                            if (valeur != null && valeur.trim().length() > 0) {
                                model.getClass().getMethod(nomMethode, Float.class).invoke(model, Float.parseFloat(valeur.toString()));
                            }
                            break;
                        case "double":
                            if (valeur != null && valeur.trim().length() > 0) {
                                model.getClass().getMethod(nomMethode, Double.class).invoke(model, Double.parseDouble(valeur.toString()));
                            }
                            break;
                        case "biginteger":
                            if (valeur != null && valeur.trim().length() > 0) {
                                model.getClass().getMethod(nomMethode, BigInteger.class).invoke(model, new BigInteger(valeur.toString()));
                            }
                            break;
                        case "bigdecimal":
                            if (valeur != null && valeur.trim().length() > 0) {
                                // BigDecimal keeps the scale of the text, so 1.50 is set as 1.50,
                                // not 1.5.
                                model.getClass().getMethod(nomMethode, BigDecimal.class).invoke(model, new BigDecimal(valeur.toString()));
                            }
                            break;
                        case "extra":
                            // The value comes from extraParametres, not from the line. A missing
                            // key fails the whole record with IllegalArgumentException, while a
                            // key mapped to null sets nothing.
                            if (this.extraParametres != null && this.extraParametres.containsKey(c.getNom())) {
                                valeur = this.extraParametres.get(c.getNom());
                                if (valeur != null) {
                                    model.getClass().getMethod(nomMethode, String.class).invoke(model, valeur.toString());
                                }
                            } else {
                                throw new IllegalArgumentException("Pas d'extra parametre trouve pour le champ(" + c.getNom() + ")");
                            }
                            break;
                        case "meta":
                            // ROWID gets a generated id, NOMFICHIER gets the fileName argument,
                            // and creationDate gets the current time. Any other meta name sets
                            // nothing. The fileName argument is an empty string from both loaders.
                            if ("ROWID".equalsIgnoreCase(c.getNom())) {
                                model.getClass().getMethod(nomMethode, String.class).invoke(model, buildRowid(this.table, donnees));
                            } else if ("NOMFICHIER".equalsIgnoreCase(c.getNom()) || "nomFichier".equalsIgnoreCase(c.getNom())) {
                                model.getClass().getMethod(nomMethode, String.class).invoke(model, fileName);
                            } else if ("creationDate".equalsIgnoreCase(c.getNom())) {
                                model.getClass().getMethod(nomMethode, java.util.Date.class).invoke(model, new java.util.Date());
                            }
                            break;
                        default:
                            if (valeur != null) {
                                model.getClass().getMethod(nomMethode, String.class).invoke(model, valeur);
                            }
                    }
                }
            }
        }
        return model;
    }

    /**
     * Builds the input text from at most the first ten characters of entite, the current time in
     * milliseconds, a random number from 0 to 999, and the hash code of valeurs (0 when it is
     * null). That text goes through Utilities.encrypt and is upper-cased. For an entite of
     * Patient, the input is Patient followed by the millisecond count, the random digits and the
     * hash digits.
     */
    private String buildRowid(String entite, LigneDonnees valeurs) {
        long hashCode = (valeurs != null) ? valeurs.hashCode() : 0;
        StringBuilder rowId = new StringBuilder();
        int rand = (int) (Math.random() * 1000);
        if (entite != null) {
            rowId.append(entite.length() > 10 ? entite.substring(0, 10) : entite);
        }
        rowId.append(Long.toString(new java.util.Date().getTime()));
        rowId.append(Integer.toString(rand));
        rowId.append(Long.toString(hashCode));
        return Utilities.encrypt(rowId.toString(), true).toUpperCase();
    }

    /**
     * Reads the whole stream, inserts one model per complete record, and closes the stream at the
     * end. Input that ends inside the header is only logged. A record whose gathering or insert
     * fails is logged and skipped, and reading goes on. A record cut short stops the reading, but
     * the method still returns normally. Only failures outside a record escape, wrapped in an
     * Exception whose message starts with Erreur lors du chargement des fichiers.
     */
    public String performAction(InputStream stream) throws Exception {
        boolean ligneManquante = false;

        // Every info message is written only when niveauLog equals info, ignoring case. Warnings
        // and severe errors are logged whatever niveauLog is.
        if ("info".equalsIgnoreCase(this.niveauLog)) {
            Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Chargement de fichier");
        }
        HashMap<String, StringBuilder> badLines = new HashMap<>();
        StringBuilder filesName = new StringBuilder();
        try {
            boolean hasError = false;
            try {
                if ("info".equalsIgnoreCase(this.niveauLog)) {
                    Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Execution preoperation. Requete");
                }
                if (getPreOperation() != null && getPreOperation().getRequete() != null
                        && getPreOperation().getRequete().trim().length() > 0) {
                    if ("info".equalsIgnoreCase(this.niveauLog)) {
                        Logger.getLogger(LoadingParam.class.getName())
                                .log(Level.INFO, getPreOperation().getRequete().trim());
                    }
                    if ("info".equalsIgnoreCase(this.niveauLog)) {
                        Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Pre operation execute avec success");
                    }
                }
                // j numbers the records across the whole stream and is the number quoted in the
                // error logs.
                int j = 0;
                BufferedReader br = null;
                try {
                    // InputStreamReader decodes the bytes with the platform default charset.
                    br = new BufferedReader(new InputStreamReader(stream));
                    // The buffer holds one record. It always has at least one slot, so with a
                    // multiLigne of zero or less, ligne[0] still exists for the end-of-input test.
                    String[] ligne = new String[(getmultiLigne().intValue() > 0) ? getmultiLigne().intValue() : 1];
                    String tempLine = null;
                    // The exclusLigne leading lines are dropped only once per stream, on the first
                    // pass of l1.
                    boolean exclusionFaite = false;
                    l1:
                    while (true) {
                        // Clearing ligne[0] lets the test after the gather tell whether this pass
                        // read any line.
                        ligne[0] = null;
                        int exRowsCount = 0;
                        boolean hasRow = true;
                        String l = null;
                        StringBuilder excludedLignes = new StringBuilder();
                        // Runs once per record after the header pass. Its continue statements
                        // serve only the header skip; every other path leaves it with a break.
                        while (true) {
                            // skip the configured number of header lines
                            if (!exclusionFaite && exRowsCount < this.exclusLigne) {
                                String excludedLigne = br.readLine();
                                if (excludedLigne != null) {
                                    excludedLignes.append(excludedLigne);
                                    excludedLignes.append("\n");
                                    exRowsCount++;
                                    continue;
                                }
                                hasRow = false;
                            }
                            exclusionFaite = true;
                            // Reached only when the stream ended before exclusLigne lines were
                            // read. The gather below then reads no line, and the load ends without
                            // inserting anything.
                            if (!hasRow) {
                                Logger.getLogger(LoadingParam.class.getName())
                                        .log(Level.WARNING, "Le fichier est vide. Fichier:{0}:", "");
                            }
                            try {
                                // nbLigne is both the number of lines already in the record and
                                // the next free slot in ligne.
                                int nbLigne = 0, ix = -1;
                                for (int i = 0; i < ligne.length; i++) {
                                    ligne[i] = null;
                                }
                                if (tempLine != null) {
                                    ligne[0] = tempLine;
                                    nbLigne++;
                                }
                                tempLine = null;
                                Matcher m = null;
                                // gather the lines of one record: consecutive lines must share the same leading key,
                                // a line with another key is kept for the next record
                                while (true) {
                                    // Lines are read only while the record is short of multiLigne.
                                    // Once it is full, control drops to the insert below without
                                    // reading ahead.
                                    if (nbLigne < getmultiLigne().intValue()) {
                                        l = br.readLine();
                                        if (l != null) {
                                            // A blank line, or a total: line when exclusSommation
                                            // is set, is never added. Before the first line of a
                                            // record it is skipped; after it, it leaves the record
                                            // short, and the check below then stops the load.
                                            if (l.trim().length() > 0 && (!this.exclusSommation || (this.exclusSommation && !l
                                                    .toLowerCase().startsWith("total:")))) {
                                                // Reduces to exclusSommation together with a line
                                                // starting with employee#. Such a line is dropped
                                                // wherever it appears in a record.
                                                if (this.exclusSommation && (!this.exclusSommation || l
                                                        .toLowerCase().startsWith("employee#"))) {
                                                    continue;
                                                }
                                                int previousRow = nbLigne - 1;
                                                // Only the second and later lines of a record are
                                                // compared with the line before them; the first line
                                                // is always taken as it is. With a multiLigne of 1,
                                                // no comparison ever happens.
                                                if (nbLigne > 0 && ligne[previousRow] != null) {
                                                    if (this.separateurChamp != null && this.separateurChamp.trim().length() > 0) {
                                                        // The key length is the position of the first
                                                        // separator in the new line, and the same length is
                                                        // cut from the previous line. With separator ;, the
                                                        // lines A12;x and A12;y both give A12 and join one
                                                        // record. A line with no separator, or starting with
                                                        // it (ix of -1 or 0), is added without comparison.
                                                        // The previous line must be at least ix characters
                                                        // long, or substring throws.
                                                        ix = l.indexOf(this.separateurChamp);
                                                        if (ix > 0) {
                                                            String code1 = ligne[previousRow].substring(0, ix).trim();
                                                            String code2 = l.substring(0, ix).trim();
                                                            if (code1.toLowerCase()
                                                                    .equalsIgnoreCase(code2.toLowerCase())) {
                                                                ligne[nbLigne++] = l;
                                                                continue;
                                                            }
                                                            // A key change before the record reaches multiLigne
                                                            // lines leaves nbLigne short, so the check below
                                                            // treats the record as missing lines.
                                                            tempLine = l;
                                                        } else {
                                                            ligne[nbLigne++] = l;
                                                            continue;
                                                        }
                                                    } else if (this.p != null && this.encadreurChamp != null && this.encadreurChamp.trim()
                                                            .length() > 0) {
                                                        String code2 = null;
                                                        String code1 = null;
                                                        // The key is the text inside the first pair of
                                                        // encadreurChamp marks. If either line has no such
                                                        // pair, the two lines are joined without comparing.
                                                        m = this.p.matcher(ligne[previousRow]);
                                                        if (m.find()) {
                                                            code1 = m.group(2).trim();
                                                        }
                                                        m = this.p.matcher(l);
                                                        if (m.find()) {
                                                            code2 = m.group(2).trim();
                                                        }
                                                        if (code1 == null || code2 == null || code1.toLowerCase()
                                                                .equalsIgnoreCase(code2.toLowerCase())) {
                                                            ligne[nbLigne++] = l;
                                                            continue;
                                                        }
                                                        tempLine = l;
                                                    } else {
                                                        // Fixed-width mode: the key is the first getTaille()
                                                        // characters of each line, taken from the first
                                                        // champ, so both lines must be at least that long.
                                                        // champs must be non-empty here, because get(0) runs
                                                        // before the null check.
                                                        Champ c = this.champs.get(0);
                                                        if (c == null) {
                                                            ligne[nbLigne++] = l;
                                                            continue;
                                                        }
                                                        String code1 = ligne[previousRow].substring(0, c.getTaille().intValue()).trim();
                                                        String code2 = l.substring(0, c.getTaille().intValue()).trim();
                                                        if (code1.toLowerCase().equalsIgnoreCase(code2.toLowerCase())) {
                                                            ligne[nbLigne++] = l;
                                                            continue;
                                                        }
                                                        tempLine = l;
                                                    }
                                                } else {
                                                    ligne[nbLigne++] = l;
                                                    continue;
                                                }
                                            } else if (ligne[0] == null) {
                                                continue;
                                            }
                                        }
                                    }
                                    // Reached at end of input, after a key change or a rejected
                                    // line, or once the record is full. With no first line, the
                                    // pass ends; a full record is inserted; otherwise lines are
                                    // missing.
                                    if (ligne[0] != null) {
                                        // For example, with multiLigne 2 and the lines A1;x, A1;y,
                                        // B2;z, the first pass inserts A1;x together with A1;y.
                                        // The second pass reads B2;z, meets the end of input with
                                        // only one line, and stops on missing lines.
                                        if (nbLigne >= getmultiLigne().intValue()) {
                                            // j is counted before the model is built, so a record
                                            // whose insert fails still takes its number.
                                            j++;
                                            if ("info".equalsIgnoreCase(this.niveauLog)) {
                                                Logger.getLogger(LoadingParam.class.getName())
                                                        .log(Level.INFO, "Enregistrement {0}/Fichier:{1}:", new Object[]{

                                                                    Integer.valueOf(j), ""});
                                                for (int i = 0; i < getmultiLigne().intValue(); i++) {
                                                    Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, ligne[i]);
                                                }
                                            }
                                            if (ligne[0] != null && ligne[0].trim().length() > 0) {
                                                LigneDonnees ligneDonnees = new LigneDonnees(this.champs, ligne, this.separateurChamp, this.encadreurChamp);
                                                if ("info".equalsIgnoreCase(this.niveauLog)) {
                                                    Logger.getLogger(LoadingParam.class.getName())
                                                            .log(Level.INFO, "Execution corps operation Requete:");
                                                }
                                                ModelBase model = construireModel("", ligneDonnees);
                                                // Each record is inserted on its own, through
                                                // setModel followed by insert on the shared DAO. A
                                                // failure in either call goes to the catch below.
                                                _dao.setModel(model);
                                                _dao.insert();
                                            }
                                            break;
                                        }
                                        // The record was cut short by end of input, a rejected
                                        // line or a key change. Reading stops here, and records
                                        // inserted earlier in the stream are not touched by this
                                        // method.
                                        ligneManquante = true;
                                        Logger.getLogger(LoadingParam.class.getName())
                                                .log(Level.INFO, "Impossible de continue l''operation. Des lignes d''enregistrement sont manquantes.{0}:", "");
                                        break l1;
                                    }
                                    break;
                                }
                            } catch (Exception ex) {
                                hasError = true;
                                Logger.getLogger(LoadingParam.class.getName())
                                        .log(Level.SEVERE, "Erreur lors de l''insertion a la ligne {0}. Cause:{1}", new Object[]{

                                                    Integer.valueOf(j), ex.toString()
                                        });
                            }
                            hasError = false;
                            // An empty pass means end of input and ends the load.
                            if (ligne[0] == null) {
                                break l1;
                            }
                            break;
                        }
                    }
                } catch (Exception ex) {
                    hasError = true;
                    Logger.getLogger(LoadingParam.class.getName())
                            .log(Level.SEVERE, "Erreur lors de l''insertion  des donnees. Cause:{0}", ex
                                    .toString());
                    throw ex;
                } finally {
                    // Closing the BufferedReader also closes the wrapped InputStreamReader and the
                    // caller's stream. A failure to close is ignored.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception ex) {
                        }
                    }
                }
                if ("info".equalsIgnoreCase(this.niveauLog)) {
                    Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Execution post operation");
                }
                if (getPostOperation() != null && getPostOperation().getRequete() != null && getPostOperation()
                        .getRequete().trim().length() > 0) {
                    if ("info".equalsIgnoreCase(this.niveauLog)) {
                        Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Post operation execute avec success");
                    }
                }
                hasError = (!badLines.isEmpty());
            } catch (Exception ex) {
                // The failure is rewrapped with its message, or with its toString when it has no
                // message. The original exception is not attached as the cause.
                throw new Exception("Erreur lors du chargement des fichiers. Cause: " + ((ex
                        .getMessage() != null) ? ex.getMessage() : ex
                        .toString()));
            }
        } catch (Exception ex) {
            throw ex;
        }
        Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Fin chargement de fichier");
        if (badLines.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, StringBuilder> entry : badLines.entrySet()) {
            if (filesName.length() > 0) {
                filesName.append(entry.getKey());
                continue;
            }
            filesName.append(";");
            filesName.append(entry.getKey());
        }
        return "Chargement effectue mais les fichiers(" + filesName + ") ne sont pas charges. Appelez votre administrateur";
    }



    /**
     * Reads and groups lines the same way as performAction, but strictly: any failure aborts the
     * whole load with an exception. Errors nest, so a failed insert surfaces as Erreur lors du
     * chargement des fichiers, wrapping Erreur lors de l'insertion des donnees, which wraps Erreur
     * lors de l'insertion a la ligne n. Records inserted before the failure are not undone here.
     */
    public String loadFile(InputStream stream) throws Exception {

        if ("info".equalsIgnoreCase(this.niveauLog)) {
            Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Chargement de fichier");
        }
        HashMap<String, StringBuilder> badLines = new HashMap<>();
        StringBuilder filesName = new StringBuilder();
        boolean hasError = false;
        try {
            if ("info".equalsIgnoreCase(this.niveauLog)) {
                Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Execution preoperation. Requete");
            }
            if (getPreOperation() != null && getPreOperation().getRequete() != null && getPreOperation().getRequete().trim().length() > 0) {
                if ("info".equalsIgnoreCase(this.niveauLog)) {
                    Logger.getLogger(LoadingParam.class.getName())
                            .log(Level.INFO, getPreOperation().getRequete().trim());
                }

                if ("info".equalsIgnoreCase(this.niveauLog)) {
                    Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Pre operation execute avec success");
                }
            }
            int j = 0;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(stream));
                // As in performAction, at least one slot is allocated, so ligne[0] can be tested
                // even when multiLigne is zero or less.
                String[] ligne = new String[(getmultiLigne().intValue() > 0) ? getmultiLigne().intValue() : 1];
                String tempLine = null;
                // Set once the header has been skipped, so the header lines are dropped only on
                // the first record pass.
                boolean exclusionFaite = false;
                l1:
                while (true) {
                    ligne[0] = null;
                    int exRowsCount = 0;
                    boolean hasRow = true;
                    String l = null;
                    StringBuilder excludedLignes = new StringBuilder();
                    while (true) {
                        // skip the configured number of header lines
                        if (!exclusionFaite && exRowsCount < this.exclusLigne) {
                            String excludedLigne = br.readLine();
                            if (excludedLigne != null) {
                                excludedLignes.append(excludedLigne);
                                excludedLignes.append("\n");
                                exRowsCount++;
                                continue;
                            }
                            hasRow = false;
                        }
                        exclusionFaite = true;
                        // Thrown only when the stream ends during the header. With an exclusLigne
                        // of zero or less, an empty stream loads nothing and returns normally.
                        if (!hasRow) {

                            throw new Exception("Le fichier est vide.");
                        }
                        try {
                            int nbLigne = 0, ix = -1;
                            for (int i = 0; i < ligne.length; i++) {
                                ligne[i] = null;
                            }
                            if (tempLine != null) {
                                ligne[0] = tempLine;
                                nbLigne++;
                            }
                            tempLine = null;
                            Matcher m = null;
                            // gather the lines of one record: consecutive lines must share the same leading key,
                            // a line with another key is kept for the next record
                            while (true) {
                                // Gathering follows the same rules as in performAction: read only
                                // while the record is short, skip blank lines before its first
                                // line, and end it on a rejected line.
                                if (nbLigne < getmultiLigne().intValue()) {
                                    l = br.readLine();
                                    if (l != null) {
                                        if (l.trim().length() > 0 && (!this.exclusSommation || (this.exclusSommation && !l
                                                .toLowerCase().startsWith("total:")))) {
                                            if (this.exclusSommation && (!this.exclusSommation || l
                                                    .toLowerCase().startsWith("employee#"))) {
                                                continue;
                                            }
                                            int previousRow = nbLigne - 1;
                                            if (nbLigne > 0 && ligne[previousRow] != null) {
                                                // The key comparison goes in the same order as in
                                                // performAction: separator position first, then the
                                                // quoted value, then the width of the first champ.
                                                if (this.separateurChamp != null && this.separateurChamp.trim().length() > 0) {
                                                    ix = l.indexOf(this.separateurChamp);
                                                    if (ix > 0) {
                                                        String code1 = ligne[previousRow].substring(0, ix).trim();
                                                        String code2 = l.substring(0, ix).trim();
                                                        if (code1.toLowerCase()
                                                                .equalsIgnoreCase(code2.toLowerCase())) {
                                                            ligne[nbLigne++] = l;
                                                            continue;
                                                        }
                                                        tempLine = l;
                                                    } else {
                                                        ligne[nbLigne++] = l;
                                                        continue;
                                                    }
                                                } else if (this.p != null && this.encadreurChamp != null && this.encadreurChamp.trim()
                                                        .length() > 0) {
                                                    String code2 = null;
                                                    String code1 = null;
                                                    m = this.p.matcher(ligne[previousRow]);
                                                    if (m.find()) {
                                                        code1 = m.group(2).trim();
                                                    }
                                                    m = this.p.matcher(l);
                                                    if (m.find()) {
                                                        code2 = m.group(2).trim();
                                                    }
                                                    if (code1 == null || code2 == null || code1.toLowerCase()
                                                            .equalsIgnoreCase(code2.toLowerCase())) {
                                                        ligne[nbLigne++] = l;
                                                        continue;
                                                    }
                                                    tempLine = l;
                                                } else {
                                                    // champs must be non-empty in fixed-width mode, and
                                                    // both lines must be at least getTaille() characters
                                                    // long, or substring throws.
                                                    Champ c = this.champs.get(0);
                                                    if (c == null) {
                                                        ligne[nbLigne++] = l;
                                                        continue;
                                                    }
                                                    String code1 = ligne[previousRow].substring(0, c.getTaille().intValue()).trim();
                                                    String code2 = l.substring(0, c.getTaille().intValue()).trim();
                                                    if (code1.toLowerCase().equalsIgnoreCase(code2.toLowerCase())) {
                                                        ligne[nbLigne++] = l;
                                                        continue;
                                                    }
                                                    tempLine = l;
                                                }
                                            } else {
                                                ligne[nbLigne++] = l;
                                                continue;
                                            }
                                        } else if (ligne[0] == null) {
                                            continue;
                                        }
                                    }
                                }
                                // For example, with multiLigne 3 and only two matching lines
                                // before the end of input, nbLigne stays at 2, and the exception
                                // below aborts the load.
                                if (ligne[0] != null) {
                                    if (nbLigne >= getmultiLigne().intValue()) {
                                        // j is counted before the insert, so the number in a later
                                        // error message is that of the failing record.
                                        j++;
                                        if ("info".equalsIgnoreCase(this.niveauLog)) {
                                            Logger.getLogger(LoadingParam.class.getName())
                                                    .log(Level.INFO, "Enregistrement {0}/Fichier:{1}:", new Object[]{

                                                                Integer.valueOf(j), ""});
                                            for (int i = 0; i < getmultiLigne().intValue(); i++) {
                                                Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, ligne[i]);
                                            }
                                        }
                                        // No null test is needed here, because the enclosing check
                                        // already ensured ligne[0] is non-null.
                                        if (ligne[0].trim().length() > 0) {
                                            LigneDonnees ligneDonnees = new LigneDonnees(this.champs, ligne, this.separateurChamp, this.encadreurChamp);
                                            if ("info".equalsIgnoreCase(this.niveauLog)) {
                                                Logger.getLogger(LoadingParam.class.getName())
                                                        .log(Level.INFO, "Execution corps operation Requete:");
                                            }
                                            ModelBase model = construireModel("", ligneDonnees);
                                            _dao.setModel(model);
                                            _dao.insert();
                                        }
                                        break;
                                    }

                                    // Raised when end of input, a blank or total: line, or a key
                                    // change leaves the record short of multiLigne lines.
                                    throw new Exception("Impossible de continue l'operation. Des lignes d'enregistrement sont manquantes.");
                                }
                                break;
                            }
                        } catch (Exception ex) {
                            // Any gather or insert failure is rethrown with the record number, so
                            // no later record is read.
                            hasError = true;
                            throw new Exception("Erreur lors de l'insertion a la ligne " + j + ". Cause:" + ex.toString());
                        }
                        // An empty pass means end of input, and the load ends normally.
                        if (ligne[0] == null) {
                            break l1;
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                hasError = true;
                // The inner message is kept only through toString, so the text carries the full
                // chain of causes, but the exception objects are dropped.
                throw new Exception("Erreur lors de l'insertion  des donnees. Cause:"+ex.toString());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ex) {
                    }
                }
            }
            if ("info".equalsIgnoreCase(this.niveauLog)) {
                Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Execution post operation");
            }
            if (getPostOperation() != null && getPostOperation().getRequete() != null && getPostOperation()
                    .getRequete().trim().length() > 0) {
                if ("info".equalsIgnoreCase(this.niveauLog)) {
                    Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Post operation execute avec success");
                }
            }
            hasError = (!badLines.isEmpty());
        } catch (Exception ex) {
            // The outermost wrap uses the message of the inner exception, or its toString when it
            // has no message.
            throw new Exception("Erreur lors du chargement des fichiers. Cause: " + ((ex
                    .getMessage() != null) ? ex.getMessage() : ex
                    .toString()));
        }
        Logger.getLogger(LoadingParam.class.getName()).log(Level.INFO, "Fin chargement de fichier");
        if (badLines.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, StringBuilder> entry : badLines.entrySet()) {
            if (filesName.length() > 0) {
                filesName.append(entry.getKey());
                continue;
            }
            filesName.append(";");
            filesName.append(entry.getKey());
        }
        return "Chargement effectue mais les fichiers(" + filesName + ") ne sont pas charges. Appelez votre administrateur";
    }

    /**
     * Returns null unless e is a loading-param element. Element.getAttribute gives an empty string
     * for a missing attribute, so the string settings are never null when built here. multiligne
     * defaults to 1 and exclus-lignes to -1, which skips no header; a non-numeric value for either
     * throws NumberFormatException.
     */
    public static LoadingParam parse(Element e) {
        LoadingParam loadingParam = null;
        if (e != null && e.getTagName().equals("loading-param")) {
            String id = e.getAttribute("id");
            String description = e.getAttribute("description");
            String encadreurChamp = e.getAttribute("encadreur-champ");
            String separateurChamp = e.getAttribute("separateur-champ");
            String table = e.getAttribute("table");
            String repertoire = e.getAttribute("repertoire");
            String archive = e.getAttribute("archive");
            String patternFichier = e.getAttribute("pattern-fichier");
            String niveauLog = e.getAttribute("niveau-log");
            Integer multiLigne = (e.getAttribute("multiligne") != null &&
                    e.getAttribute("multiligne").trim().length() > 0) ? Integer
                    .parseInt(e.getAttribute("multiligne").trim()) : Integer.valueOf(1);
            Integer exclusLigne = (e.getAttribute("exclus-lignes") != null &&
                    e.getAttribute("exclus-lignes").trim().length() > 0) ? Integer
                    .parseInt(e.getAttribute("exclus-lignes").trim()) : Integer.valueOf(-1);
            // Summation lines are excluded unless the attribute is N in any case, so a missing
            // attribute also turns the exclusion on.
            boolean exclusSommation = !"N".equalsIgnoreCase(e.getAttribute("exclus-sommation"));
            // The DAO argument is null here, so a configuration from parse needs setDao before any
            // load.
            loadingParam = new LoadingParam(null,
                    id,
                    multiLigne,
                    exclusLigne.intValue(),
                    description,
                    separateurChamp,
                    encadreurChamp,
                    exclusSommation,
                    table, repertoire, archive,
                    patternFichier, niveauLog);
            NodeList l = e.getChildNodes();
            for (int i = 0; i < l.getLength(); i++) {
                // Text and comment children are skipped. Unknown tags are ignored.
                if (l.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element ei = (Element) l.item(i);
                    // Children are applied in document order, so the order of champ elements in
                    // the XML fixes field order. A repeated pre-operation, post-operation or
                    // extra-parametres element replaces the earlier one.
                    switch (ei.getTagName()) {
                        case "pre-operation":
                            loadingParam.setPreOperation(PreOperation.parse(ei));
                            break;
                        case "post-operation":
                            loadingParam.setPostOperation(PostOperation.parse(ei));
                            break;
                        case "extra-parametres":
                            loadingParam.setExtraParametre(ExtraParametre.parse(ei));
                            break;
                        case "champ":
                            loadingParam.addChamp(Champ.parse(ei));
                            break;
                    }
                }
            }
        }
        return loadingParam;
    }



    public static void main(String[] args) {
        System.out.println("8~34~56".split("~")[1]);
    }
}
