/*
 * Wraps a Loader built from an XML configuration string. initialiser creates it with the DAO and
 * fixed extra parameters, and loadFiles or loadFile delegate to it. A non-null message returned by
 * the Loader is turned into an exception.
 */
package com.zalsavel.files_processor.loading;

import com.zalsavel.files_processor.inout.in.Loader;
import com.zalsavel.medicasoft.server.dao.DaoContext;
import com.zalsavel.medicasoft.shared.ModelBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;

public class LoaderInterface{


	private Loader loader;
	private String descripteur = "PRESENCE";
	private String institution ;
	private String configurationXml;
	private DaoContext<ModelBase> _dao;


	public LoaderInterface(DaoContext<ModelBase> _dao ,
			String institution, String descripteur, String configurationXml) {
		super();
		this._dao = _dao;
		this.institution = institution;
		this.descripteur = descripteur;
		this.configurationXml = configurationXml;
	}


	public void initialiser() throws Exception{		
		try{
			// With a null configuration no Loader is created and no error is raised here; the
			// failure shows up later, when loadFiles or loadFile is called.
			if (configurationXml != null){
				loader = new Loader(_dao,
						new ByteArrayInputStream(configurationXml.getBytes()));
				// The same "SYSTEM" value is passed under two spellings of each creation-user key,
				// alongside the institution given to the constructor.
				HashMap<String,String> extraParametres = new HashMap<String,String>();
				extraParametres.put("INSTITUTION",this.institution);
				extraParametres.put("CREATION_USER","SYSTEM");
				extraParametres.put("creationUser","SYSTEM");				
				extraParametres.put("CREATED_BY","SYSTEM");	
				extraParametres.put("createdBy","SYSTEM");	
				loader.initialiser(extraParametres);
			}	
		} catch(Exception ex){
			throw ex;
		}
	

	}

	public String getConfigurationXml() {
		return configurationXml;
	}

	/**
	 * Changing the XML after initialiser has no effect on the existing Loader until initialiser
	 * runs again.
	 */
	public void setConfigurationXml(String configurationXml) {
		this.configurationXml = configurationXml;
	}

	public void loadFiles(InputStream stream) throws SQLException,Exception{
		if (loader !=null){			
			String message = loader.loadFiles(stream);
			// A null message means the load succeeded; any other text becomes the exception
			// message.
			if (message != null ){
				throw new Exception(message);
			}
			return;
		}

		throw new Exception("Erreur inattendue. Loader n'est pas initialise. S'il vous plait"
				+ " appelez votre adminstrateur.");

	}

	public void loadFile(InputStream stream) throws SQLException,Exception{
		if (loader !=null){			
			String message = loader.loadFile(stream);
			if (message != null ){
				throw new Exception(message);
			}
			return;
		}

		throw new Exception("Erreur inattendue. Loader n'est pas initialise. S'il vous plait"
				+ " appelez votre adminstrateur.");

	}
}
