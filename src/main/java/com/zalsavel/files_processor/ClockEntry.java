/*
 * Holds one clock punch (person code, day and time text) taken from a parsed row, and turns a list
 * of parsed rows into such entries. toClockEntryArray picks values out of each row by matching
 * field definitions by name and applies each field's replacement pair. It records the row's
 * position in index, then sorts the list by the text of toString. Equality and hashing use only
 * the code and the day, so two punches by the same person on the same day are equal even when
 * their times differ.
 */
package com.zalsavel.files_processor;

import com.zalsavel.files_processor.inout.in.Champ;
import com.zalsavel.files_processor.inout.in.SmartClockLigneDonnees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ClockEntry {

    private String codeEmploye;
    private String dateJour;
    private String heure;
    /**
     * Position of the source row in the records list; it is set before sorting, so after the sort
     * it still points at that row.
     */
    private Integer index;

    public ClockEntry() {
    }

    public ClockEntry(String codeEmploye, String dateJour, String heure) {
        this.codeEmploye = codeEmploye;
        this.dateJour = dateJour;
        this.heure = heure;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getHeure() {
        return heure;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public String getDateJour() {
        return dateJour;
    }

    public void setDateJour(String dateJour) {
        this.dateJour = dateJour;
    }

    public String getCodeEmploye() {
        return codeEmploye;
    }

    public void setCodeEmploye(String codeEmploye) {
        this.codeEmploye = codeEmploye;
    }

    @Override
    public String toString() {
        // No separators are placed between values; e.g. code A7, day D and time T give
        // ClockEntry{codeEmploye=A7dateJour=Dheure=T}, and sorting compares this whole text.
        return "ClockEntry{"
                + "codeEmploye=" + codeEmploye
                + "dateJour=" + dateJour
                + "heure=" + heure
                + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ClockEntry other = (ClockEntry) obj;
        if ((this.codeEmploye == null) ? (other.codeEmploye != null) : !this.codeEmploye.equals(other.codeEmploye)) {
            return false;
        }
        if ((this.dateJour == null) ? (other.dateJour != null) : !this.dateJour.equals(other.dateJour)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + (this.codeEmploye != null ? this.codeEmploye.hashCode() : 0);
        hash = 89 * hash + (this.dateJour != null ? this.dateJour.hashCode() : 0);
        return hash;
    }

    /**
     * renvoi: 1 si l'objet recu est null
     * @param obj
     * @return
     */
    private int compare(ClockEntry obj) {
        if (obj == null) {
            return 1;
        }
        // Non-null entries are ordered by character comparison of their toString text, which
        // starts with the code, then the day, then the time.
        return this.toString().compareTo(obj.toString());
    }

    public static ArrayList<ClockEntry> toClockEntryArray(ArrayList<SmartClockLigneDonnees> records, ArrayList<Champ> champs) {
        // Stays null when records is null, and the caller treats that as no entries.
        ArrayList<ClockEntry> entries = null;
        if (records != null) {
            entries = new ArrayList<ClockEntry>();
            // Starts at -1 and is incremented before use, so the first row gets 0, matching its
            // position in records.
            int index = -1;
            for (SmartClockLigneDonnees l : records) {
                ClockEntry entry = new ClockEntry();
                index++;
                entry.setIndex(index);
                for (Champ c : champs) {
                    // Any of these four field names fills the code; if several are defined, the
                    // last one in champs sets the value.
                    if ("codeEmploye".equalsIgnoreCase(c.getNom()) || "idEtudiant".equalsIgnoreCase(c.getNom()) || "idEleve".equalsIgnoreCase(c.getNom()) || "idProfesseur".equalsIgnoreCase(c.getNom())) {
                        String e = l.getElementAt(c.getFieldPositionNumerique());
                        // Trimming happens only when a replacement pair exists; replace swaps
                        // every occurrence of the first element for the second.
                        if (c.getRemplacer() != null && e != null) {
                            e = e.trim().replace(c.getRemplacer()[0], c.getRemplacer()[1]);
                        }
                        entry.setCodeEmploye(e);
                    }
                    if ("dateJour".equalsIgnoreCase(c.getNom())) {
                        String e = l.getElementAt(c.getFieldPositionNumerique());
                        if (c.getRemplacer() != null && e != null) {
                            e = e.trim().replace(c.getRemplacer()[0], c.getRemplacer()[1]);
                        }
                        entry.setDateJour(e);
                    }
                    if ("heureArrivee".equalsIgnoreCase(c.getNom())) {
                        String e = l.getElementAt(c.getFieldPositionNumerique());
                        // A row without a value gives an entry whose value is null.
                        if (c.getRemplacer() != null && e != null) {
                            e = e.trim().replace(c.getRemplacer()[0], c.getRemplacer()[1]);
                        }
                        entry.setHeure(e);
                    }
                }
                entries.add(entry);
            }
            //Trier le tableau des ClockEntry
            Comparator comparator = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // A pair with a null or non-ClockEntry element compares as equal, so such
                    // elements keep their relative place.
                    int result = 0;
                    if (o1 != null && o2 != null
                            && o1 instanceof ClockEntry
                            && o2 instanceof ClockEntry) {
                        ClockEntry e1 = (ClockEntry) o1;
                        ClockEntry e2 = (ClockEntry) o2;
                        result = e1.compare(e2);
                    }
                    return result;
                }
            };
            if (entries != null && entries.size() > 1) {
                // Collections.sort is stable, so entries with identical text keep their input
                // order.
                Collections.sort(entries, comparator);
            }
        }
        return entries;
    }
}
