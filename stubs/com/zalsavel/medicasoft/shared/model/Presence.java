package com.zalsavel.medicasoft.shared.model;

import com.zalsavel.medicasoft.shared.ModelBase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host's Presence model: the fields that the loading configurations and the
 * clock-in/clock-out job set.
 */
public class Presence extends ModelBase {

	private String codeEmploye;
	private String idProfesseur;
	private String idEleve;
	private String idEtudiant;
	private Date dateJour;
	private String heureArrivee;
	private String heureDepart;
	private String rowid;
	private String creationUser;
	private Date creationDate;

	public Presence() {
	}

	public String getCodeEmploye() {
		return codeEmploye;
	}

	public void setCodeEmploye(String codeEmploye) {
		this.codeEmploye = codeEmploye;
	}

	public String getIdProfesseur() {
		return idProfesseur;
	}

	public void setIdProfesseur(String idProfesseur) {
		this.idProfesseur = idProfesseur;
	}

	public String getIdEleve() {
		return idEleve;
	}

	public void setIdEleve(String idEleve) {
		this.idEleve = idEleve;
	}

	public String getIdEtudiant() {
		return idEtudiant;
	}

	public void setIdEtudiant(String idEtudiant) {
		this.idEtudiant = idEtudiant;
	}

	public Date getDateJour() {
		return dateJour;
	}

	public void setDateJour(Date dateJour) {
		this.dateJour = dateJour;
	}

	public String getHeureArrivee() {
		return heureArrivee;
	}

	public void setHeureArrivee(String heureArrivee) {
		this.heureArrivee = heureArrivee;
	}

	public String getHeureDepart() {
		return heureDepart;
	}

	public void setHeureDepart(String heureDepart) {
		this.heureDepart = heureDepart;
	}

	public String getRowid() {
		return rowid;
	}

	public void setRowid(String rowid) {
		this.rowid = rowid;
	}

	public String getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(String creationUser) {
		this.creationUser = creationUser;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public String toCSVString() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Object[] valeurs = {codeEmploye, idProfesseur, idEleve, idEtudiant,
				dateJour != null ? format.format(dateJour) : null, heureArrivee, heureDepart, rowid,
				creationUser, creationDate != null ? format.format(creationDate) : null};
		StringBuilder ligne = new StringBuilder();
		for (int i = 0; i < valeurs.length; i++) {
			ligne.append(i > 0 ? ";" : "").append(valeurs[i] != null ? valeurs[i] : "");
		}
		return ligne.toString();
	}
}
