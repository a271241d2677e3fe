/*
 * Copies a bundled SQLite file from the assets into the app's database folder, opens it through
 * one lazily built shared instance, and turns rows of language-specific tables into Animale or
 * Dinosauro record objects. Each static fetch method calls getInstance and asks a fresh record
 * object for the SQL text that matches the query kind and language option. It runs that SQL on the
 * shared connection and lets the record copy the row into its fields by column position. The
 * record kind given when the shared instance is first built decides, for every later call, which
 * subclass newScheda creates. A static cache also serves values read from a properties file in the
 * assets.
 */
package com.calvelia.shared360;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

public class AnimalsDatabase {

	/**
	 * Record filled from one result row; subclasses supply the SQL in getQuery, read columns by
	 * index in fillWithCursor and give the picture counts, while these base versions return null
	 * and 0 and fill nothing.
	 */
	public class Dati {
		/**
		 * Query kinds passed to getQuery; each subclass builds different SQL for each of the
		 * three.
		 */
		public static final int TQ_FETCH_SCHEDA_BY_KEY = 1;
		public static final int TQ_FETCH_SCHEDE = 2;  
		public static final int TQ_FETCH_LABELS = 3;  

		public String nomeComune;
		/**
		 * Value the record is looked up by; Animale stores the lower-cased English name with
		 * spaces as underscores (for example "grey_wolf"), Dinosauro stores the genus name.
		 */
		public String key; 
	

	    public void fillWithCursor(Cursor c) {
	    }

	    public String getQuery (int tipoquery, int opt) {
	    	return null;
	    }
	    
	    public int nFotoXQuiz () {
	    	return 0;
	    }

	    public int nFotoXPuzzle () {
	    	return 0;
	    }

	    public int nFotoXPhoto () {
	    	return 0;
	    }
}


    
	/**
	 * Record kinds for newScheda; any other value makes newScheda return null.
	 */
	public static final int TS_ANIMALE = 1;
	public static final int TS_DINOSAURO = 2;
	private int m_tiposcheda = 0;

	/**
	 * Loaded once on first use and shared by every later lookup.
	 */
	private static  Properties properties = null;

	public static String getStringProperty(String key, String defaultvalue, AssetManager assetManager) {
		String value = defaultvalue;

		// If opening the file fails, properties stays null and the next call tries again; if load
		// fails after the assignment below, the empty object is kept and every later lookup
		// returns its default.
		if (properties == null) {
			try {
				InputStream inputStream = assetManager.open("app360.properties");  
				properties = new Properties();
				properties.load(inputStream);		    	  
				inputStream.close();
				System.out.println("The properties are now loaded");
				System.out.println("properties: " + properties);
			} catch (IOException e) {
				System.err.println("Failed to open property file");
				e.printStackTrace();
			}
		} 		

		if (properties != null) {
			try {
				value = properties.getProperty(key, defaultvalue);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace();
			}		
		}

		return value;
	}
	


	/**
	 * Asks for a null default so a missing key can be told apart; a missing key or text such as
	 * "abc" gives defaultvalue, while "12" gives 12.
	 */
	public static int getIntProperty(String key, int defaultvalue, AssetManager assetManager) {
		String strvalue = getStringProperty(key, null, assetManager);
		int value = defaultvalue;
		
		if (strvalue != null) {
			try {
				value = new Integer(strvalue);
			} catch (Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace();
			}				
		}

		return value;
	}


	

	private static final String TAG = "AnimalsDatabase";
	
	/**
	 * Used both as the copied file's name and as the helper's database name, so the helper opens
	 * the copied file.
	 */
	private static final String DB_NAME = "SQL";
	private static final int DB_VERSION = 1;

	private String DB_PATH;

    DbHelper mDbHelper;
    SQLiteDatabase mDb;	

	/**
	 * onCreate and onUpgrade do nothing, so the schema and data come only from the copied asset
	 * file.
	 */
	private class DbHelper extends SQLiteOpenHelper {
		
		private Context mContext;
		
		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);

			mContext = context;
		}		
		
		@Override
		public void onCreate(SQLiteDatabase _db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		}
	}
	
	
	/**
	 * Copies the bundled database out of the "assets" folder into the
	 * application's database folder, overwriting any existing one.
	 * 
	 * @param ctx Application context
	 */
	
	private void copyDataBase(Context ctx) throws IOException {

		// Uses the folder the helper will open the database from; mkdirs creates it on first run,
		// when it may not exist yet.
		DB_PATH = ctx.getDatabasePath(DB_NAME).getParent() + "/";
		new File(DB_PATH).mkdirs();

		//Open your local db as the input stream
		InputStream myInput = ctx.getAssets().open("db/SQL.sqlite");
		
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		
		// read returns -1 at end of stream, so the loop copies chunks of up to 1024 bytes until
		// then.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Runs only once per process through getInstance, so the asset copy overwrites the stored
	 * database at each process start; a failed copy is ignored and the helper opens whatever file
	 * is at that path.
	 */
	private AnimalsDatabase (Context ctx, int tiposcheda) {

		try {
			// The copy must come before the helper is built and opened, or the helper could open
			// the file while it is being replaced.
			copyDataBase(ctx);
		} catch (IOException e) {
		}
		
		// this is our new connection pointer to "SQL" database.
	    mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);

	    m_tiposcheda = tiposcheda;

	}
	

	// The public function that opens our database.
	// To be called before any methods can be used.
	public void open(){
	    // Must run before any query uses mDb; getInstance does this right after construction.
	    mDb = mDbHelper.getWritableDatabase();
	}

	// The public function that closes our database.
	public void close(){
	    // getInstance keeps returning this same instance afterwards and does not call open again.
	    mDb.close();
	}	
	
	private static AnimalsDatabase instance = null;

    /**
     * Builds and opens the shared instance on the first call only; tiposcheda from later calls is
     * not used.
     */
    private static AnimalsDatabase getInstance(Context ctx, int tiposcheda) {

        if (instance==null) {
        	instance = new AnimalsDatabase (ctx, tiposcheda);
        	instance.open();
        }


        return instance;
    }

    private Dati newScheda () {
    	
    	Dati scheda = null;
    	
		switch (m_tiposcheda) {
		case TS_ANIMALE:
			scheda = new Animale ();
			break;
			
		case TS_DINOSAURO:
			scheda = new Dinosauro();
			break;
		}
		
		return scheda;
    	
    }
    
	
    
    // TQ_FETCH_SCHEDA_BY_KEY
    
	public static Dati fetchSchedaByKey(Context ctx, int opt, String key, int tiposcheda) {
		
		// The record is returned even when no row matches or the query fails, with its fields left
		// null.
		Dati scheda = getInstance(ctx, tiposcheda).newScheda();
		String qry = scheda.getQuery(Dati.TQ_FETCH_SCHEDA_BY_KEY, opt);
		// Bound to the single ? placeholder; the animal query compares it with the underscore form
		// of the English name, the dinosaur query compares it ignoring case.
		String[] qryParams = { key };

		try {
			Cursor curs =  getInstance(ctx, tiposcheda).mDb.rawQuery(qry, qryParams);
			// Only the first matching row is used.
			if (curs.moveToFirst()) {
				scheda.fillWithCursor(curs);
			}	
			curs.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	
		return scheda;
	}

	// TQ_FETCH_LABELS
	
	public static Dati fetchLabels(Context ctx, int opt, int tiposcheda) {
		
		Dati scheda = getInstance(ctx, tiposcheda).newScheda(); 
		String qry = scheda.getQuery(Dati.TQ_FETCH_LABELS, opt);
		// The labels are row 1: this value fills the rowid placeholder in the TQ_FETCH_LABELS query.
		String[] qryParams = { "1" };

		try {
			Cursor curs =  getInstance(ctx, tiposcheda).mDb.rawQuery(qry, qryParams);
			if (curs.moveToFirst()) {
				scheda.fillWithCursor(curs);
			}	
			curs.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	
		return scheda;
	}

    // TQ_FETCH_SCHEDE
    
	public static Dati[] fetchSchede(Context ctx, int opt, int tiposcheda) {

		ArrayList<Dati> al = new ArrayList<Dati>();
		// A throwaway record supplies the SQL; each row below gets its own record.
		String qry = getInstance(ctx, tiposcheda).newScheda().getQuery(Dati.TQ_FETCH_SCHEDE, opt);
		
		try {
			// No arguments, because the TQ_FETCH_SCHEDE query has no placeholder.
			Cursor curs =  getInstance(ctx, tiposcheda).mDb.rawQuery(qry, null);

			if (curs.moveToFirst()) {
				do {
					// A new object per row is needed because fillWithCursor overwrites fields
					// instead of appending.
					Dati scheda = getInstance(ctx, tiposcheda).newScheda();
					scheda.fillWithCursor(curs);
					al.add (scheda);
				} while (curs.moveToNext());
			}	
			
			curs.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		
		// Gives an empty array when there are no rows or the query throws.
		Dati[] anArray = new Dati[al.size()];
		al.toArray(anArray);
		return anArray;
	}

	private class Animale extends Dati {

		
		public String nomeScientifico;
		public String famiglia;
		public String ordine;
		public String classe;
		public String caratteristiche;
		public String distribuzione;
		public String habitat;
		public String abitudine;
		public String alimentazione;
		public String longevita;
		public String curiosita;

		private Animale() {
			super();
		}

	    @Override
		public void fillWithCursor(Cursor curs) {
	          // Indexes follow the select list: 0 is rowid, 1 to 12 are a.col_1 to a.col_12, and
	          // 13 is the nomeinglese alias, used as key.
	          nomeComune = curs.getString(1);
	          key = curs.getString(13);
	          nomeScientifico = curs.getString(2);
	          famiglia = curs.getString(3);
	          ordine = curs.getString(4);
	          classe = curs.getString(5);
	          caratteristiche = curs.getString(6);
	          distribuzione = curs.getString(7);
	          habitat = curs.getString(8);
	          abitudine = curs.getString(9);
	          alimentazione = curs.getString(10);
	          longevita = curs.getString(11);
	          curiosita = curs.getString(12);
			}

	    /**
	     * opt 1 to 9 picks one language table, for example 4 gives the TED table; any other value
	     * falls back to the EN table.
	     */
	    public String getNometabellalocalizzata (int opt) {
	    	String nometabella = 
	    	opt == 1 ? "Schede_Animali_IT" :
	    	(opt == 2) ? "Schede_Animali_EN" :
	    	(opt == 3) ? "Schede_Animali_FR" :
	    	(opt == 4) ? "Schede_Animali_TED" :
	    	(opt == 5) ? "Schede_Animali_ES" :
	    	(opt == 6) ? "Schede_Animali_PT" :
	    	(opt == 7) ? "Schede_Animali_CH" :
	    	(opt == 8) ? "Schede_Animali_JA" :
	    	(opt == 9) ? "Schede_Animali_RU" :
	    	"Schede_Animali_EN";
	    	return nometabella;
		}


	    @Override
	    public String getQuery (int tipoquery, int opt) {
	    	String qry = null;
	    	
	    	switch (tipoquery) {
	    	
			case TQ_FETCH_SCHEDA_BY_KEY:
				// Joins the language table to the GOLD list on rowid and matches the key against
				// the list name lower-cased with spaces turned into underscores.
				qry =   "select a.rowid, a.col_1, a.col_2, a.col_3, a.col_4, a.col_5, a.col_6, a.col_7, "+
					    " a.col_8, a.col_9, a.col_10, a.col_11, a.col_12 , replace(lower(b.col_1),' ','_') as nomeinglese "+
					    " from "+getNometabellalocalizzata(opt)+" as a , Lista_Animali_GOLD as b " +
					    " where replace(lower(b.col_1),' ','_') = ? and b.rowid=a.rowid";

				break;
				
			case TQ_FETCH_SCHEDE:
				// rowid > 1 leaves out the labels row; the join on name with the LITE list keeps
				// only animals listed there, sorted by the localized common name.
				qry =   "select a.rowid, a.col_1, a.col_2, a.col_3, a.col_4, a.col_5, a.col_6, a.col_7, "+
					    " a.col_8, a.col_9, a.col_10, a.col_11, a.col_12 , replace(lower(b.col_1),' ','_') as nomeinglese "+
					    " from "+getNometabellalocalizzata(opt)+" as a , Lista_Animali_GOLD as b, Lista_Animali_LITE as c " +
					    " where a.rowid > 1 and b.rowid=a.rowid and b.col_1 = c.col_1 " +
					    " order by a.col_1";
				break;

			case TQ_FETCH_LABELS:
				qry =   "select a.rowid, a.col_1, a.col_2, a.col_3, a.col_4, a.col_5, a.col_6, a.col_7, "+
					    " a.col_8, a.col_9, a.col_10, a.col_11, a.col_12 , replace(lower(b.col_1),' ','_')  as nomeinglese "+
					    " from "+getNometabellalocalizzata(opt)+" as a , Lista_Animali_GOLD as b " +
					    " where a.rowid = ? and b.rowid=a.rowid";
				break;
			}
	    			
	    	return qry;
	    }

	    @Override
	    public int nFotoXQuiz () {
	    	// Animale records report 5 pictures for each of the three modes.
	    	return 5;
	    }

	    @Override
	    public int nFotoXPuzzle () {
	    	return 5;
	    }

	    @Override
	    public int nFotoXPhoto () {
	    	return 5;
	    }
	}


	
	private class Dinosauro extends Dati {
	
		public String famiglia;
		public String ordine;
		public String classe;
		public String caratteristiche;
		public String nomeGenere;
		public String significatoNome;
		public String annoDiScoperta;
		public String descrittoDa;
		public String areaGeografica;
		public String periodoGeologico;
		public String eta;
		public String abitudiniAlimentari;

		private Dinosauro() {
			super();
		}
	 
		    public String getNometabellalocalizzata (int opt) {
		    	String nometabella = 
		    	opt == 1 ? "Dinosaurs_IT" :
		    	(opt == 2) ? "Dinosaurs_EN" :
		    	(opt == 3) ? "Dinosaurs_FR" :
		    	(opt == 4) ? "Dinosaurs_DE" :
		    	(opt == 5) ? "Dinosaurs_ES" :
		    	(opt == 6) ? "Dinosaurs_PT" :
		    	(opt == 7) ? "Dinosaurs_CH" :
		    	(opt == 8) ? "Dinosaurs_JP" :
		    	(opt == 9) ? "Dinosaurs_RU" :
		    	"Dinosaurs_EN";
		    	return nometabella;
			}

	        @Override
		    public void fillWithCursor(Cursor curs) {
		          // Indexes follow the select list: 0 is rowid, 1 is b.col_1, 2 is the genere
		          // alias (a.col_1) used as key, and 3 to 14 are b.col_2 to b.col_13.
		          nomeComune = curs.getString(1);
		          key = curs.getString(2);
		          famiglia = curs.getString(3);
		          ordine = curs.getString(4);
		          classe = curs.getString(5);
		          caratteristiche = curs.getString(6);

		          nomeGenere = curs.getString(7);
		          significatoNome = curs.getString(8);
		          annoDiScoperta = curs.getString(9);
		          descrittoDa = curs.getString(10);
		          areaGeografica = curs.getString(11);		          
		          periodoGeologico = curs.getString(12);
		          eta = curs.getString(13);
		          abitudiniAlimentari = curs.getString(14);
				}
 
	

			///////////////////// get QUERY
	
	        @Override
		    public String getQuery (int tipoquery, int opt) {
		    	String qry = null;
		    	
		    	switch (tipoquery) {
		    	
				case TQ_FETCH_SCHEDA_BY_KEY:
					// upper() on both sides makes the genus match case-insensitive; the GOLD list
					// and language table are joined on rowid.
					qry =   "select a.rowid, b.col_1, a.col_1 as genere , b.col_2, b.col_3, b.col_4, b.col_5, b.col_6, b.col_7, b.col_8, b.col_9 , b.col_10, b.col_11, b.col_12, b.col_13 "+
							" from Dinosaurs_List_GOLD as a, "+getNometabellalocalizzata(opt)+" as b  where upper(a.col_1) = upper(?) and a.rowid = b.rowid";
					break;

				case TQ_FETCH_SCHEDE:
					// Same join as above, with rowid > 1 leaving out the labels row and the LITE
					// list limiting the result to listed genera, sorted by genus.
					qry =   "select a.rowid, b.col_1, a.col_1 as genere , b.col_2, b.col_3, b.col_4, b.col_5, b.col_6, b.col_7, b.col_8, b.col_9 , b.col_10, b.col_11, b.col_12, b.col_13 "+
							" from Dinosaurs_List_GOLD as a, "+getNometabellalocalizzata(opt)+" as b, Dinosaurs_List_LITE as c  where a.rowid > 1 and a.col_1 = c.col_1 and a.rowid = b.rowid "+
							" order by a.col_1";
					break;
					
				case TQ_FETCH_LABELS:
					qry =   "select a.rowid, b.col_1, a.col_1 as genere , b.col_2, b.col_3, b.col_4, b.col_5, b.col_6, b.col_7, b.col_8, b.col_9 , b.col_10, b.col_11, b.col_12, b.col_13 "+
							" from Dinosaurs_List_GOLD as a, "+getNometabellalocalizzata(opt)+" as b  where a.rowid = ? and a.rowid = b.rowid";
					break;
				}
		    			
		    	return qry;
		    }

			    @Override
			    public int nFotoXQuiz () {
			    	// Dinosauro records report 3 pictures for quiz and puzzle and 4 for photo.
			    	return 3;
			    }

			    @Override
			    public int nFotoXPuzzle () {
			    	return 3;
			    }

			    @Override
			    public int nFotoXPhoto () {
			    	return 4;
			    }
	}
}
