/*
 * Static helpers used across the application: converting between strings and dates or times
 * through shared default formats, hour and day arithmetic, decimal formatting and rounding, a
 * reversible character scrambler keyed by one seed character, file moves, host lookups, Windows
 * disk and board serial queries, in-memory gzip of streams and a CRC32 file checksum. Most helpers
 * return null, zero or the input unchanged on null or unparseable input instead of throwing, and
 * parse errors are swallowed. encrypt runs pad, translate and stamp in that order, and decrypt
 * undoes them in reverse, reading the seed back from the stamped first character. The parsing and
 * formatting overloads fall back to the shared dateFormat and timeFormat fields, so changing those
 * patterns changes every default caller.
 */
package com.zalsavel.files_processor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.net.InetAddress;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * All members except isValidEmail are static, so callers use the class without creating an
 * instance.
 */
public class Utilities {

    public static String DEFAULT_PKGE_NAME = "com.zalsavel.medicasoft";
    /**
     * Read-ahead limit passed to mark in compress and decompress: 1024 × 1024 × 1024 =
     * 1,073,741,824 bytes. After more than this many bytes have been read, the later reset of the
     * source stream is not guaranteed to work.
     */
    public static final int MARK_LIMIT = 1024 * 1024 * 1024;
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * Relative path, so it is resolved against the process working directory; only getSkinTheme
     * reads it.
     */
    private static String CONF_FILE_NAME = "config/zalsavel_rhconfig.properties";
    /**
     * The pattern letter k is the hour of day from 1 to 24, so midnight is printed as 24:mm rather
     * than 0:mm; the same holds for timeFormat below.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy k:mm");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("k:mm");
    /**
     * Operation codes for the three stochastic helpers; any other value makes them return null.
     */
    public static final int ENCRYPT = 3;
    public static final int DECRYPT = 5;
    /**
     * 365.24 days × 86,400,000 ms / 12 = 2,629,728,000 ms, about 30.44 days per month.
     */
    private static final double AVERAGE_MILLIS_PER_MONTH = 365.24 * 86400000 / 12;

    /**
     * Returns the whole number of days from date1 to date2: positive when date2 is later, negative
     * when it is earlier, and 0 when either date is null.
     */
    public static long getNombreJoursEntreDeuxDates(java.util.Date date1, java.util.Date date2) {
        long nbDays = 0;
        if (date1 != null && date2 != null) {
            GregorianCalendar cal1 = new GregorianCalendar();
            cal1.setTime(date1);
            GregorianCalendar cal2 = new GregorianCalendar();
            cal2.setTime(date2);
            // Adding the zone and daylight-saving offsets turns each instant into local wall-clock
            // millis, so a daylight-saving change between the two dates does not shift the day
            // count by an hour.
            long d1 = cal1.getTime().getTime() + cal1.get(GregorianCalendar.ZONE_OFFSET) + cal1.get(GregorianCalendar.DST_OFFSET);
            long d2 = cal2.getTime().getTime() + cal2.get(GregorianCalendar.ZONE_OFFSET) + cal2.get(GregorianCalendar.DST_OFFSET);
            long diffMil = d2 - d1;
            long milPerDay = 1000 * 60 * 60 * 24;
            // Integer division truncates toward zero: 1.5 days (129,600,000 ms) gives 1, and 23
            // hours gives 0.
            nbDays = diffMil / milPerDay;
        }
        return nbDays;
    }

    public static double getNombreMoisEntreDeuxDate(java.util.Date date1, java.util.Date date2) {
        if (date1 != null && date2 != null) {
            double mois = 0;
            // The order is the reverse of the day count above: date1 minus date2, so the result is
            // positive when date1 is later. Two dates 60 days apart give 5,184,000,000 /
            // 2,629,728,000 ≈ 1.97.
            mois = (date1.getTime() - date2.getTime()) / AVERAGE_MILLIS_PER_MONTH;
            return mois;
        }
        return 0;
    }

    /**
     * Returns the SKIN_THEME property as a file path. It is null when the config file is missing
     * or unreadable, when the key is absent, or when the value names no existing file.
     */
    public static String getSkinTheme() {
        String theme = null;
        Properties paramPrin = new Properties();
        try (FileInputStream in = new FileInputStream(CONF_FILE_NAME)) {
            paramPrin.load(in);
            theme = (String) paramPrin.get("SKIN_THEME");
            if (theme != null && !new File(theme).exists()) {
                theme = null;
            }
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
        return theme;
    }

    /**
     * Strips grouping commas such as those decimalFormatter produces, so "1,234.50" becomes
     * "1234.50", which can then be parsed as a number.
     */
    public static String unFormatStrDecimal(String value) {
        if (value == null) {
            return null;
        }
        return value.trim().replaceAll(",", "");
    }

    /**
     * Translates in both directions between codes and labels. Matching ignores case but does not
     * trim, so " OUI" comes back unchanged. The first matching branch wins, so the order matters:
     * "M" yields "MASCULIN" even though "MARIE" also maps to "M". Likewise "O" gives "OUI", which
     * maps on to "Y" rather than back to "O". Unknown, null or blank values are returned as they
     * are.
     */
    public static String getFlagEquiv(String value) {
        if (value != null && value.trim().length() > 0) {
            if ("OUI".equalsIgnoreCase(value)) {
                return "Y";
            } else if ("NON".equalsIgnoreCase(value)) {
                return "N";
            } else if ("Y".equalsIgnoreCase(value)) {
                return "OUI";
            } else if ("N".equalsIgnoreCase(value)) {
                return "NON";
            } else if ("O".equalsIgnoreCase(value)) {
                return "OUI";
            } else if ("MASCULIN".equalsIgnoreCase(value)) {
                return "M";
            } else if ("M".equalsIgnoreCase(value)) {
                return "MASCULIN";
            } else if ("F".equalsIgnoreCase(value)) {
                return "FEMININ";
            } else if ("FEMININ".equalsIgnoreCase(value)) {
                return "F";
            } else if ("MM".equalsIgnoreCase(value)) {
                return "MARIE";
            } else if ("MARIE".equalsIgnoreCase(value)) {
                return "M";
            } else if ("CC".equalsIgnoreCase(value)) {
                return "CELIBATAIRE";
            } else if ("CELIBATAIRE".equalsIgnoreCase(value)) {
                return "C";
            } else if ("CONGE".equalsIgnoreCase(value)) {
                return "G";
            } else if ("DIMANCHE".equalsIgnoreCase(value)) {
                return "D";
            } else if ("G".equalsIgnoreCase(value)) {
                return "CONGE";
            } else if ("D".equalsIgnoreCase(value)) {
                return "DIMANCHE";
            } else if ("T".equalsIgnoreCase(value)) {
                return "FLOATANT";
            } else if ("FLOATANT".equalsIgnoreCase(value)) {
                return "T";
            }
        }
        return value;
    }

    /**
     * A null pattern reuses the shared timeFormat; any other pattern builds a new formatter on
     * each call. A null time gives null even when a pattern is supplied.
     */
    public static String formatTime(Time time, String pattern) {
        SimpleDateFormat sdateFormat;
        if (pattern == null) {
            sdateFormat = timeFormat;
        } else {
            sdateFormat = new SimpleDateFormat(pattern);
        }
        if (time != null) {
            return sdateFormat.format(time);
        }
        return null;
    }

    public static String formatTime(Time time) {
        return formatTime(time, null);
    }

    /**
     * Accepts any Date, including java.sql subclasses, but prints only the hour and minutes. A
     * Time argument resolves to the Time overload instead.
     */
    public static String formatTime(java.util.Date date) {
        if (date != null) {
            return timeFormat.format(date);
        }
        return null;
    }

    public static String formatDate(java.util.Date date) {
        if (date != null) {
            return dateFormat.format(date);
        }
        return null;
    }

    public static String formatDateTime(java.util.Date date) {
        if (date != null) {
            return dateTimeFormat.format(date);
        }
        return null;
    }

    /**
     * Groups thousands in threes and keeps at most two fraction digits, dropping trailing zeros:
     * 1234.5 gives "1,234.5" and 1234.567 gives "1,234.57". Separators follow the default locale.
     */
    public static String decimalFormatter(Double currency) {
        DecimalFormat format = new DecimalFormat("###,###,###,###.##");
        return format.format(currency);
    }

    public static String decimalFormatter(float currency) {
        DecimalFormat format = new DecimalFormat("###,###,###,###.##");
        return format.format(currency);
    }

    /**
     * precision is appended after the decimal point as pattern characters, not as a count: "00"
     * forces two digits (5 gives "5.00"), "###" allows up to three, and null falls back to "##".
     */
    public static String decimalFormatter(Double currency, String precision) {
        DecimalFormat format = new DecimalFormat("###,###,###,###." + (precision != null ? precision : "##"));
        return format.format(currency);
    }

    public static String decimalFormatter(float currency, String precision) {
        DecimalFormat format = new DecimalFormat("###,###,###,###." + (precision != null ? precision : "##"));
        return format.format(currency);
    }

    public static String formatDate(java.sql.Date sqlDate) {
        if (sqlDate != null) {
            java.util.Date utilDate = new java.util.Date(sqlDate.getTime());
            return dateFormat.format(utilDate);
        }
        return null;
    }

    /**
     * A null pattern keeps the shared dd/MM/yyyy formatter; a non-null pattern creates a fresh
     * one. A null sqlDate gives null either way.
     */
    public static String formatDate(java.sql.Date sqlDate, String pattern) {
        SimpleDateFormat vdateFormat = dateFormat;
        if (pattern != null) {
            vdateFormat = new SimpleDateFormat(pattern);
        }
        if (sqlDate != null) {
            java.util.Date utilDate = new java.util.Date(sqlDate.getTime());
            return vdateFormat.format(utilDate);
        }
        return null;
    }

    /**
     * Parses date with pattern, or with dd/MM/yyyy when either argument is null. A parse failure
     * returns null silently, as does a null or blank date.
     */
    public static java.util.Date toDate(String date, String pattern) {
        SimpleDateFormat sdateFormat;
        if (pattern == null || date == null) {
            sdateFormat = dateFormat;
        } else {
            // Pads the input with one ":00" for each colon-separated field the pattern has beyond
            // the input. For example, "01/02/2013 8" with "dd/MM/yyyy k:mm" has 1 field against 2,
            // so it becomes "01/02/2013 8:00" and still parses.
            String[] tt1 = date.split(":");
            String[] tt2 = pattern.split(":");
            int d1 = tt2.length - tt1.length;
            for (int i = 0; i < d1; i++) {
                date = date + ":00";
            }
            sdateFormat = new SimpleDateFormat(pattern);
        }
        java.util.Date utilDate = null;
        if (date != null && date.trim().length() > 0) {
            try {
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over (day 32
                // of a month becomes the 1st of the next) instead of failing.
                utilDate = sdateFormat.parse(date);
            } catch (ParseException ex) {
            }
            return utilDate;
        }
        return null;
    }

    /**
     * Same padding as toDate: "8" with "k:mm:ss" has 1 field against 3, so it becomes "8:00:00". A
     * null or blank format uses timeFormat. Only time fields are parsed, so the resulting Time
     * falls on 1 January 1970 in the default zone.
     */
    public static Time toTime(String date, String format) {
        Time utilDate = null;
        if (date != null && date.trim().length() > 0) {
            SimpleDateFormat tformat = null;
            if (format == null || format.trim().length() == 0) {
                tformat = timeFormat;
            } else {
                String[] tt1 = date.split(":");
                String[] tt2 = format.split(":");
                int d1 = tt2.length - tt1.length;
                for (int i = 0; i < d1; i++) {
                    date = date + ":00";
                }
                tformat = new SimpleDateFormat(format);
            }
            try {
                utilDate = new Time(tformat.parse(date).getTime());
            } catch (ParseException ex) {
            }
            return utilDate;
        }
        return null;
    }

    public static Time toTime(String date) {
        return toTime(date, null);
    }

    /**
     * Parses with dd/MM/yyyy, so the java.sql.Date carries local midnight of that day; unparseable
     * text gives null.
     */
    public static java.sql.Date toSQLDate(String date) {
        java.util.Date utilDate = toDate(date, null);
        if (utilDate != null) {
            return new java.sql.Date(utilDate.getTime());
        }
        return null;
    }

    public static java.sql.Date toSQLDate(String date, String pattern) {
        java.util.Date utilDate = toDate(date, pattern);
        if (utilDate != null) {
            return new java.sql.Date(utilDate.getTime());
        }
        return null;
    }

    public static java.util.Date toDate(String date) {
        return toDate(date, null);
    }

    /**
     * Joins the non-null parts with one space and trims the ends: ("a", null, "b") gives "a b". An
     * empty string still adds its space, so ("a", "", "b") gives "a  b", and no arguments give "".
     */
    public static String concat(String... chaines) {
        StringBuilder string = new StringBuilder("");
        for (String chaine : chaines) {
            if (chaine != null) {
                string.append(chaine).append(" ");
            }
        }
        return string.toString().trim();
    }

    /**
     * Seeds fall into three bands (below 10, 10 to 35, 36 and up). Each band inserts six filler
     * characters, split differently between the slot after the first character and the slot before
     * the last; inputs of one or two characters are wrapped at both ends instead. On encrypt,
     * empty data gives null.
     */
    private static String stochasticPad(String data, int seed, int operation, boolean caseSensitive) {
        String paddedData = null;
        if (data != null) {
            if (operation == ENCRYPT) {
                if (data.length() > 0) {
                    if (seed < 10) {
                        if (data.length() > 2) {
                            paddedData = data.substring(0, 1) + "Azx" + data.substring(1, data.length() - 1) + "Bkm" + data.substring(data.length() - 1);
                        } else {
                            paddedData = "Azx" + data + "Bkm";
                        }
                    } else if (seed < 36) {
                        if (data.length() > 2) {
                            paddedData = data.substring(0, 1) + "fO" + data.substring(1, data.length() - 1) + "gPiC" + data.substring(data.length() - 1);
                        } else {
                            paddedData = "fO" + data + "gPiC";
                        }
                    } else {
                        if (data.length() > 2) {
                            paddedData = data.substring(0, 1) + "yWnQ" + data.substring(1, data.length() - 1) + "uV" + data.substring(data.length() - 1);
                        } else {
                            paddedData = "yWnQ" + data + "uV";
                        }
                    }
                    // Uppercasing the whole padded text, original data included, is what lets the
                    // case-insensitive tables, which have only uppercase letters, cover it.
                    // decrypt therefore returns uppercase text in this mode.
                    if (!caseSensitive) {
                        paddedData = paddedData.toUpperCase();
                    }
                }
            } else if (operation == DECRYPT) {
                // Decrypt bands test the stamp's character code rather than the numeric seed:
                // below 58 are digits, 65 to 90 are capitals and 97 up are lowercase, matching the
                // three encrypt bands. Codes between these ranges give null.
                if (data.length() > 6) {
                    if (seed < 58) {
                        // Padded inputs of three or more characters are at least 9 long and 1 to 2
                        // character inputs give 7 or 8, so this length test picks the layout used
                        // on encrypt. For the middle band, 9 characters yield substring(0,1) +
                        // substring(3,4) + the last character.
                        if (data.length() > 8) {
                            paddedData = data.substring(0, 1) + data.substring(4, data.length() - 4) + data.substring(data.length() - 1);
                        } else {
                            paddedData = data.substring(3, data.length() - 3);
                        }
                    } else if (seed >= 65 && seed < 91) {
                        if (data.length() > 8) {
                            paddedData = data.substring(0, 1) + data.substring(3, data.length() - 5) + data.substring(data.length() - 1);
                        } else {
                            paddedData = data.substring(2, data.length() - 4);
                        }
                    } else if (seed >= 97) {
                        if (data.length() > 8) {
                            paddedData = data.substring(0, 1) + data.substring(5, data.length() - 3) + data.substring(data.length() - 1);
                        } else {
                            paddedData = data.substring(4, data.length() - 2);
                        }
                    }
                }
            }
        }
        return paddedData;
    }

    /**
     * Substitutes each character through translate with one of three alphabet pairs per seed band.
     * The case-sensitive tables cover letters, digits, '-', '_' and space; the other tables have
     * only uppercase letters, digits, '-' and '_'. Characters outside a table pass through
     * unchanged. Decrypt uses the same pair with the in and out tables swapped, so it must see the
     * same band the encrypt used.
     */
    private static String stochasticTranslate(String data, int seed, int operation, boolean caseSensitive) {
        String translatedData = null;
        if (data != null) {
            if (operation == ENCRYPT) {
                if (caseSensitive) {
                    if (seed < 10) {
                        translatedData = translate(data, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_ ", "uoieay012345EAOIUYBCDFGHJKLMNPQRSTVWXZ6789_ -wxzbcdfghjklmnpqrstv");
                    } else if (seed < 36) {
                        translatedData = translate(data, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_ ", "rstvuoieayghjklmEAOIUYBCDFGHJKL6789MNPQRSTVWXZ_ -wxzbcdf012345npq");
                    } else {
                        translatedData = translate(data, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_ ", "klmnpuoieay123456EAOIUYBCDFGHJKLMNPQRST7890VWXZ_ -wxzbcdfghjqrstv");
                    }
                } else {
                    if (seed < 10) {
                        translatedData = translate(data, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_", "LKNWP4STQBAXCZEJ0GH6IDM7OR89_F-UY1253V");
                    } else if (seed < 36) {
                        translatedData = translate(data, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_", "ZLMNPQRSTVWXABCDEFGH6IJK7O3850_2UY1-94");
                    } else {
                        translatedData = translate(data, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_", "3ENMPARSTVWXQCBZDLFGH6IJK7O85092UY14_-");
                    }
                }
            } else if (operation == DECRYPT) {
                if (caseSensitive) {
                    if (seed < 58) {
                        translatedData = translate(data, "uoieay012345EAOIUYBCDFGHJKLMNPQRSTVWXZ6789_ -wxzbcdfghjklmnpqrstv", "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_ ");
                    } else if (seed >= 65 && seed < 91) {
                        translatedData = translate(data, "rstvuoieayghjklmEAOIUYBCDFGHJKL6789MNPQRSTVWXZ_ -wxzbcdf012345npq", "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_ ");
                    } else if (seed >= 97) {
                        translatedData = translate(data, "klmnpuoieay123456EAOIUYBCDFGHJKLMNPQRST7890VWXZ_ -wxzbcdfghjqrstv", "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_ ");
                    }
                } else {
                    if (seed < 58) {
                        translatedData = translate(data, "LKNWP4STQBAXCZEJ0GH6IDM7OR89_F-UY1253V", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_");
                    } else if (seed >= 65 && seed < 91) {
                        translatedData = translate(data, "ZLMNPQRSTVWXABCDEFGH6IJK7O3850_2UY1-94", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_");
                    } else if (seed >= 97) {
                        translatedData = translate(data, "3ENMPARSTVWXQCBZDLFGH6IJK7O85092UY14_-", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_");
                    }
                }
            }
        }
        return translatedData;
    }

    /**
     * Encrypt prepends one character whose code is the seed shifted into a printable range: 0–9
     * become '0'–'9' (48+seed), 10–35 become 'A'–'Z' (55+seed), and 36 or more start at 'a'
     * (61+seed), so seed 59 gives 'x'. Decrypt drops that first character.
     */
    private static String stochasticStamp(String data, int seed, int operation) {
        String stampedData = null;
        if (data != null) {
            if (operation == ENCRYPT) {
                if (seed < 10) {
                    stampedData = String.valueOf((char) (48 + seed)) + data;
                } else if (seed < 36) {
                    stampedData = String.valueOf((char) (55 + seed)) + data;
                } else {
                    stampedData = String.valueOf((char) (61 + seed)) + data;
                }
            } else if (operation == DECRYPT) {
                stampedData = data.substring(1);
            }
        }
        return stampedData;
    }

    /**
     * The seed is the current second of the minute (0–59), so the same text encrypts differently
     * depending on when this is called; decrypt needs no seed because the stamp carries it.
     */
    public static String encrypt(String data, boolean caseSensitive) {
        char seed = (char) getTimeSeed();
        return encrypt(data, seed, caseSensitive);
    }

    /**
     * The char seed is used as its numeric code, matching the 0–59 range getTimeSeed gives. With
     * seed 12 and "abc", padding gives 9 characters, translation keeps the length, and the stamp
     * 'C' (67) makes 10. decrypt reads 67, selects the same band and recovers "abc". When padding
     * yields null (empty data), the data is returned as it is.
     */
    public static String encrypt(String data, char seed, boolean caseSensitive) {
        String paddedData = null;
        String translatedData = null;
        String cypher = null;
        if (data != null) {
            paddedData = stochasticPad(data, seed, ENCRYPT, caseSensitive);
            if (paddedData != null) {
                translatedData = stochasticTranslate(paddedData, seed, ENCRYPT, caseSensitive);
                cypher = stochasticStamp(translatedData, seed, ENCRYPT);
            } else {
                cypher = data;
            }
        }
        return cypher;
    }

    public static String decrypt(String cypher, boolean caseSensitive) {
        String data = null;
        String paddedData = null;
        String unstampedCypher = null;
        if (cypher != null) {
            // The seed is the code of the first character, which stochasticStamp wrote as 48, 55
            // or 61 plus the original seed.
            int seed = readTimeSeed(cypher);
            unstampedCypher = stochasticStamp(cypher, seed, DECRYPT);
            paddedData = stochasticTranslate(unstampedCypher, seed, DECRYPT, caseSensitive);
            if (paddedData != null) {
                data = stochasticPad(paddedData, seed, DECRYPT, caseSensitive);
            } else {
                data = cypher;
            }
        }
        return data;
    }

    private static int getTimeSeed() {
        GregorianCalendar c = new GregorianCalendar();
        return c.get(GregorianCalendar.SECOND);
    }

    private static int readTimeSeed(String cypher) {
        if (cypher != null && cypher.length() > 0) {
            return cypher.charAt(0);
        }
        return 0;
    }

    /**
     * Builds a map from each character of in to the character at the same index of out. Positions
     * past the end of out are ignored, and a repeated character in in keeps its last mapping. For
     * example, translate("cab", "abc", "xyz") gives "zxy". Null data gives null, and a null out
     * returns data unchanged.
     */
    public static String translate(String data, String in, String out) {
        LinkedHashMap<String, String> m = new LinkedHashMap<String, String>(in.length());
        String result = null;
        if (data != null) {
            if (in != null && out != null) {
                result = "";
                for (int i = 0; i < in.length(); i++) {
                    if (i < out.length()) {
                        m.put(in.substring(i, i + 1), out.substring(i, i + 1));
                    }
                }
                for (int i = 0; i < data.length(); i++) {
                    String x = m.get(data.substring(i, i + 1));
                    if (x == null) {
                        result += data.substring(i, i + 1);
                    } else {
                        result += x;
                    }
                }
            } else {
                result = data;
            }
        }
        return result;
    }

    /**
     * A String counts as null when it is null or blank after trimming; any other object only when
     * it is null.
     */
    public static boolean isNull(Object object) {
        if (object instanceof String) {
            String value = (String) object;
            return value == null || value.trim().length() == 0;
        }
        return object == null ? true : false;
    }

    /**
     * Rebuilds the address from decimal tokens; casting to byte keeps the bit pattern, so 192
     * becomes -64. getByAddress accepts only 4 or 16 bytes. Any failure is printed to standard
     * output and an empty name is returned. If the reverse lookup fails, getCanonicalHostName may
     * return the address text itself.
     */
    public static String workStationName(StringTokenizer address) {
        String wName = "";
        try {
            // process ip address
            byte[] b = new byte[address.countTokens()];
            int i = 0;
            while (address.hasMoreElements()) {
                b[i++] = (byte) Integer.parseInt(address.nextToken());
            }
            // End IP address

            InetAddress adr = InetAddress.getByAddress(b);
            wName = adr.getCanonicalHostName();
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return wName.trim();
    }

    /**
     * subnet is expected as the first three octets, for example "192.168.1"; hosts .1 through .253
     * are probed one after another. Each probe waits up to 1000 ms, so a subnet with no live hosts
     * takes about 253 seconds. Reachable hosts are added by name.
     */
    public static ArrayList<String> getHostNames(String subnet) {
        ArrayList maskAddresses = new ArrayList();
        String host;
        int timeout = 1000;
        for (int i = 1; i < 254; i++) {
            host = subnet + "." + i;
            try {
                if (InetAddress.getByName(host).isReachable(timeout)) {
                    System.out.println("HOST: " + host);
                    maskAddresses.add(workStationName(new StringTokenizer(host, ".")));
                }
            } catch (IOException ex) {
            }

        }
        return maskAddresses;
    }

    /**
     * This is a substring search, so a run of adjacent characters from the set, such as "[]" or
     * "()", also counts as a separator.
     */
    public static boolean isSepCharacter(String separator) {
        return "-_/\\|[]{}()#$".indexOf(separator) > -1;
    }

    public boolean isValidEmail(String input) {
        Pattern p;
        Matcher m;
        p = Pattern.compile("^\\.|^\\@");
        m = p.matcher(input);
        if (m.find()) {
            return false;
        }
        p = Pattern.compile("^www\\.");
        m = p.matcher(input);
        if (m.find()) {
            return false;
        }
        // any character outside the allowed set makes the address invalid
        p = Pattern.compile("[^A-Za-z0-9\\.\\@_\\-~#]+");
        m = p.matcher(input);
        boolean result = m.find();
        return !result;
    }

    public static boolean moveAndRenameFile(File source, String destFolder, String newFileName) {
        //Destination directory
        if (destFolder != null && source != null && (source != null || source.exists())) {
            // Creates the destination folder and any missing parents before the rename. renameTo
            // reports success as a boolean, and whether it works across file systems or onto an
            // existing file depends on the platform.
            File file = new File(destFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            //Move file to new directory
            return source.renameTo(new File(destFolder, newFileName));
        }
        return false;
    }

    public static boolean renameFile(File source, String newFilename) {
        if (source != null && newFilename != null && (source != null || source.exists())) {
            // newFilename is resolved against the working directory, not the source's folder, so a
            // bare name moves the file there.
            return source.renameTo(new File(newFilename));
        }
        return false;
    }

    /**
     * Maps DAY_OF_WEEK in the default time zone to a French day name; a null date gives null.
     */
    public static String getJourDate(java.util.Date date) {
        if (date != null) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(date);
            int day = cal.get(GregorianCalendar.DAY_OF_WEEK);
            //1	dimanche
            //2	lundi
            //3	mardi
            //4	mercredi
            //5	jeudi
            //6	vendredi
            //7	samedi
            if (day == 1) {
                return "DIMANCHE";
            } else if (day == 2) {
                return "LUNDI";
            } else if (day == 3) {
                return "MARDI";
            } else if (day == 4) {
                return "MERCREDI";
            } else if (day == 5) {
                return "JEUDI";
            } else if (day == 6) {
                return "VENDREDI";
            } else if (day == 7) {
                return "SAMEDI";
            }
        }
        return null;
    }

    /**
     * Adds two "h:mm" or "h:mm:ss" strings field by field, carrying at most one into the next
     * field. "10:45:30" + "2:20:40": seconds 70 become 10 with a carry, minutes 66 become 6 with a
     * carry, hours are 13, giving "13:06" since formatTime drops seconds. A total above 24 hours
     * loses 24 and gains the prefix "P", so "20:00" + "5:30" gives "P1:30". Non-numeric fields
     * throw NumberFormatException.
     */
    public static String addTimeInHours(String time1, String time2) {
        String oDay = "";
        if (time1 != null && time2 != null) {
            String[] d1 = time1.split(":");
            String[] d2 = time2.split(":");
            int s = 0;
            int m = 0;
            int h = 0;
            int lret = 0;
            if (d1.length == 3) {
                s = Integer.parseInt(d1[2]);
            }
            if (d2.length == 3) {
                s += Integer.parseInt(d2[2]);
            }
            if (s > 59) {
                lret = 1;
                s -= 60;
            }
            if (d1.length > 1) {
                m = Integer.parseInt(d1[1]);
            }
            if (d2.length > 1) {
                m += Integer.parseInt(d2[1]);
            }
            m += lret;
            if (m > 59) {
                lret = 1;
                m -= 60;
            } else {
                lret = 0;
            }
            // Hours are parsed without a length check, so both strings need at least an hour
            // field; an exact total of 24 is kept and prints as "24:00" through the k pattern.
            h = Integer.parseInt(d1[0]);
            h += Integer.parseInt(d2[0]);
            h += lret;
            if (h > 24) {
                h -= 24;
                oDay = "P";
            }
            return oDay + formatTime(new Time(h, m, s));
        }
        return null;
    }

    /**
     * Difference from time1 to time2 in hours: 08:00 to 17:30 gives 9.5, and a negative value
     * means time2 is earlier.
     */
    public static double getTimeDifferenceInHours(Time time1, Time time2) {
        double difference = 0.0;
        if (time1 != null && time2 != null) {
            difference = time2.getTime() - time1.getTime();
            difference = (difference / (1000.0)) / 60.0 / 60.0;
        }
        return difference;
    }

    /**
     * Both strings are parsed with k:mm. Unparseable input yields 0.0, the same as two equal
     * times.
     */
    public static double getTimeDifferenceInHours(String time1, String time2) {
        double difference = 0.0;
        Time t1 = toTime(time1);
        Time t2 = toTime(time2);
        if (t1 != null && t2 != null) {
            difference = t2.getTime() - t1.getTime();
            difference = (difference / (1000.0)) / 60.0 / 60.0;
        }
        return difference;
    }

    /**
     * format goes to toDate, so a null format means dd/MM/yyyy and the times of day are lost.
     */
    public static double getTimeDifferenceInDateTime(String date1, String date2, String format) {
        double difference = 0.0;
        java.util.Date t1 = toDate(date1, format);
        java.util.Date t2 = toDate(date2, format);
        if (t1 != null && t2 != null) {
            difference = t2.getTime() - t1.getTime();
            difference = (difference / (1000.0)) / 60.0 / 60.0;
        }
        return difference;
    }

    public static double getTimeDifferenceInDateTime(String date1, String date2) {
        double difference = 0.0;
        java.util.Date t1 = toDate(date1, "dd/MM/yyyy k:mm");
        java.util.Date t2 = toDate(date2, "dd/MM/yyyy k:mm");
        if (t1 != null && t2 != null) {
            difference = t2.getTime() - t1.getTime();
            difference = (difference / (1000.0)) / 60.0 / 60.0;
        }
        return difference;
    }

    /**
     * Returns raw milliseconds rather than hours, as a double; 0.0 when either string does not
     * parse.
     */
    public static double getTimeDifferenceInLong(String date1, String date2) {
        double difference = 0.0;
        java.util.Date t1 = toDate(date1, "dd/MM/yyyy k:mm");
        java.util.Date t2 = toDate(date2, "dd/MM/yyyy k:mm");
        if (t1 != null && t2 != null) {
            return t2.getTime() - t1.getTime();
        }
        return difference;
    }

    public static double getTimeDifferenceInDateTime(java.util.Date t1, java.util.Date t2) {
        double difference = 0.0;
        if (t1 != null && t2 != null) {
            difference = t2.getTime() - t1.getTime();
            difference = (difference / (1000.0)) / 60.0 / 60.0;
        }
        return difference;
    }

    public static Time getTimeFromMillis(long millis) {
        return new Time(millis);
    }
    /*
     * Arrondir une valeur à x chiffres après la virgule
     */

    public static double arrondir(double montant, int precision) {
        // The loop appends one '#' for each power of ten from 10 up to precision, so precision is
        // a power of ten, not a digit count: 100 gives "###0.##" and two decimals, 1000 gives
        // three. With the default HALF_EVEN rounding, 3.14159 with 100 gives 3.14.
        // Double.parseDouble needs the formatted text to use '.' as the decimal separator.
        StringBuilder pattern = new StringBuilder("###0.");
        //Initialisation du pattern d'arrondi
        for (int i = 10; i <= precision; i *= 10) {
            pattern.append("#");
        }
        DecimalFormat df = new DecimalFormat(pattern.toString());
        return Double.parseDouble(df.format(montant));
    }

    //convertir le temps
    public static double convertToHours(String unity, double nbFixHoursPerDay, double nbHoursPerWeek, double nb) {
        // Unit names are matched ignoring case. MOIS counts as four weeks, so 2 MOIS at 40 hours
        // per week gives 320. An unknown unit gives 0.
        double nbMns = 0;
        if ("MINUTES".equalsIgnoreCase(unity)) {
            return (nb / 60);
        } else if ("HEURES".equalsIgnoreCase(unity)) {
            return nb;
        } else if ("JOURS".equalsIgnoreCase(unity)) {
            return nb * nbFixHoursPerDay;
        } else if ("SEMAINES".equalsIgnoreCase(unity)) {
            return nb * nbHoursPerWeek;
        } else if ("MOIS".equalsIgnoreCase(unity)) {
            return nb * nbHoursPerWeek * 4;
        }
        return nbMns;
    }

    /**
     * Runs the Windows DIR command for drive, skips the first output line and keeps the last
     * space-separated word of the second. A missing second line raises an IOException carrying the
     * drive; other exceptions are swallowed and give "". The process is destroyed in every case.
     */
    public static String getDiskSerialNumber(String drive) throws IOException {
        String serial = "";
        Runtime r = Runtime.getRuntime();
        String line = null;
        Process p = null;
        try {
            String[] cmd = {"cmd", "/C", "DIR", drive};

            p = r.exec(cmd);
            if (p != null) {
                InputStream is = p.getInputStream();
                if (is != null) {
                    InputStreamReader in = new InputStreamReader(is);
                    if (in != null) {
                        try (BufferedReader x = new BufferedReader(in)) {
                            x.readLine();
                            line = x.readLine();
                            if (line == null) {
                                throw new IOException("Numero de serie introuvable pour le disque " + drive);
                            }
                            if (line.lastIndexOf(" ") > -1) {
                                serial = line.substring(line.lastIndexOf(" ") + 1).trim();
                            } else {
                                serial = line;
                            }
                        }
                    }
                }
            }
        } catch (java.io.IOException ex) {
            throw ex;
        } catch (Exception e) {

        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return serial.trim();
    }

    /**
     * Writes a VBScript to a temporary file that is deleted on JVM exit, runs it with cscript and
     * joins all output lines. A decimal serial is then converted to lowercase hex: 1234567890
     * gives "499602d2". Non-numeric output is returned as printed.
     */
    public static String getDiskSerialNumberWithScript(String drive) throws IOException {
        String serial = "";
        // Create temporary vbscript file, 
        File file = File.createTempFile("realhowto", ".vbs");
        file.deleteOnExit();

        FileWriter fw = new FileWriter(file);
        // double the quotes so the drive stays inside the VBScript string literal
        String safeDrive = String.valueOf(drive).replace("\"", "\"\"");
        String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
                + "Set colDrives = objFSO.Drives\n"
                + "Set objDrive = colDrives.item(\"" + safeDrive + "\")\n"
                + "Wscript.Echo objDrive.SerialNumber";
        fw.write(vbs);
        fw.close();
        Process p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
        BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;

        while ((line = input.readLine()) != null) {
            serial = serial + line;
        }
        input.close();
        System.out.println(serial);
        if (!serial.isEmpty()) {
            try {
                serial = Long.toHexString(Long.parseLong(serial.trim()));
            } catch (Exception ex) {
            }
        }
        return serial;
    }

    /**
     * Same temporary-script approach as above, querying Win32_BaseBoard; the script stops after
     * the first board, and the output is joined and trimmed without conversion.
     */
    public static String getMotherBoardSerialNumber() throws IOException {
        String serial = "";
        // Create temporary vbscript file, 
        File file = File.createTempFile("realhowto", ".vbs");
        file.deleteOnExit();
        FileWriter fw = new FileWriter(file);
        String vbs
                = "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"
                + "Set colItems = objWMIService.ExecQuery _ \n"
                + "   (\"Select * from Win32_BaseBoard\") \n"
                + "For Each objItem in colItems \n"
                + "    Wscript.Echo objItem.SerialNumber \n"
                + "    exit for  ' do the first cpu only! \n"
                + "Next \n";
        fw.write(vbs);
        fw.close();
        Process p
                = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
        BufferedReader input
                = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = input.readLine()) != null) {
            serial = serial + line;
        }
        input.close();
        return serial.trim();
    }

    public static void main(String[] args) {

        // Parses a two-digit-year date, which SimpleDateFormat places within 80 years before and
        // 20 years after the current date, and prints its French day name.
        System.out.println(getJourDate(Utilities.toDate("1/2/13", "dd/MM/yy")));
    }

    /**
     * Reads the whole source through a 1 KB buffer into an in-memory gzip and returns a new stream
     * over the compressed bytes, so both the input and the output must fit in memory.
     */
    public static InputStream compress(InputStream source) throws IOException, FileNotFoundException {
        if (source != null && source.markSupported()) {
            // Marking before reading, and resetting afterwards, leaves a mark-capable source
            // positioned at its start so the caller can read the original bytes again.
            source.mark(MARK_LIMIT);
        }
        byte[] buffer = new byte[Utilities.BUFFER_SIZE];
        BufferedInputStream bis = new BufferedInputStream(source);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        GZIPOutputStream gzip = new GZIPOutputStream(baos);

        for (int count = bis.read(buffer, 0, buffer.length); count > -1; count = bis.read(buffer, 0, buffer.length)) {
            gzip.write(buffer, 0, count);
        }

        gzip.close();
        byte[] data = baos.toByteArray();
        baos.close();

        BufferedInputStream result = new BufferedInputStream(new ByteArrayInputStream(data));
        if (source != null && source.markSupported()) {
            source.reset();
        }
        return result;
    }

    /**
     * Mirrors compress, returning the inflated bytes as an in-memory stream. The GZIPInputStream
     * constructor reads the gzip header at once, so non-gzip input fails there with a
     * ZipException, which is an IOException.
     */
    public static InputStream decompress(InputStream source) throws IOException, FileNotFoundException {
        if (source != null && source.markSupported()) {
            source.mark(MARK_LIMIT);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream bis = new BufferedInputStream(source);

        GZIPInputStream gzip = new GZIPInputStream(bis);

        byte[] buffer = new byte[BUFFER_SIZE];
        for (int count = gzip.read(buffer, 0, buffer.length); count > -1; count = gzip.read(buffer, 0, buffer.length)) {
            baos.write(buffer, 0, count);
        }

        baos.flush();
        byte[] data = baos.toByteArray();
        baos.close();

        BufferedInputStream result = new BufferedInputStream(new ByteArrayInputStream(data));
        if (source != null && source.markSupported()) {
            source.reset();
        }
        return result;
    }

    /**
     * Chunk size in bytes for the copy loops in compress and decompress; being a compile-time
     * constant lets those methods use it above its declaration.
     */
    private static final int BUFFER_SIZE = 1024;

    // Calcul du checksum (via le CRC32) d'un fichier 
    private static long calculateChecksum(String fileName) {
        // -1 marks failure; a CRC32 value is always between 0 and 2^32 − 1, so it cannot clash
        // with a real checksum.
        long checksum = -1;
        try {
            // Chaîne d'entré dans laquelle sont lues les données 
            // afin de calculer le Checksum
            CheckedInputStream cis = null;
            // Taille du fichier en octets
            long fileSize = 0;

            try {
                // Ouverture du fichier 
                cis = new CheckedInputStream(
                        new FileInputStream(fileName), new CRC32());
                //Calcul de la taille du fichier 
                fileSize = new File(fileName).length();

            } catch (FileNotFoundException e) {
                // Une erreur est survenue lors de l'ouveture du fichier 
                return -1;
            }

            // Petit Buffer, attention à changer la valeur si fichiers volumineux
            byte[] buf = new byte[128];
            // The loop discards the data: each read passes through CheckedInputStream, which
            // updates the CRC, and the loop stops when read returns -1 at end of file.
            while (cis.read(buf) >= 0) {
            }

            // Récupération de la valeur du Checksum  
            checksum = cis.getChecksum().getValue();

        } catch (IOException e) {
            return -1;
        }
        return checksum;
    }

    /**
     * Returns the MemoryUsage text for the heap (init, used, committed and max bytes) as a
     * snapshot at the time of the call.
     */
    public static String getMemoryUsage() {
        MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        return memoryBean.getHeapMemoryUsage().toString();
    }
}
