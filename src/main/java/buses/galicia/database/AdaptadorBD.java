/*
 * Keeps a local SQLite copy of Galicia bus data: municipalities, stops, saved favourite
 * origin–destination pairs and recently used pairs. Server lists in JSON replace municipalities
 * and stops through actualizarDatosMunicipio and then actualizarDatosParada, while the other data
 * methods read, add, remove and toggle favourites and recents. All data methods go through one
 * static connection that open() sets, so open must have run on some instance first, and close ends
 * it for every instance. Callers pass public stop numbers (num_parada), which the methods
 * translate to the local id_parada that FAVORITO and RECIENTE store. isActualizada turns false
 * once onCreate runs, including during an upgrade rebuild, and stays false for the rest of the
 * process.
 */
package buses.galicia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import buses.galicia.otherclass.ItemListFavorito;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdaptadorBD extends SQLiteOpenHelper {

	private static final String ID_LOG = "GESTOR BD";
	private static final String NOMBRE_BD = "arrivagalicia";
	private static final int VERSION_BD = 8;

	private static final String t_municipio = "MUNICIPIO";
	private static final String id_municipio = "id_municipio";
	private static final String nom_municipio = "nom_municipio";
	private static final String CREATE_TAB_MUNICIPIO = "CREATE TABLE IF NOT EXISTS "+t_municipio+" (" +
			id_municipio+" integer primary key, "+nom_municipio+" text not null)";

	private static final String t_parada = "PARADA";
	private static final String id_parada = "id_parada";
	private static final String nom_parada = "nom_parada";
	private static final String num_parada = "num_parada";
	/**
	 * Same text as id_municipio, so the PARADA column shares its parent's name; the trigger's
	 * new.id_municipio and the join conditions rely on that.
	 */
	private static final String fk_id_municipio = "id_municipio";
	private static final String CREATE_TAB_PARADA = "CREATE TABLE IF NOT EXISTS "+t_parada+" ("+
			id_parada+" integer primary key autoincrement, "+
			nom_parada+" text not null, "+
			num_parada+" numeric not null, "+
			fk_id_municipio+" integer not null, "+
			"foreign key("+fk_id_municipio+") references "+
			t_municipio+"("+id_municipio+") ON DELETE CASCADE " +
			"ON UPDATE CASCADE)";

	private static final String t_favorito = "FAVORITO";
	private static final String id_favorito = "id_favorito";
	private static final String fk_id_parada_origen = "id_parada_origen";
	private static final String fk_id_parada_destino = "id_parada_destino";
	private static final String CREATE_TAB_FAVORITO =
			"CREATE TABLE IF NOT EXISTS "+t_favorito+" ("+
					id_favorito+" integer primary key autoincrement, "+
					fk_id_parada_origen+" integer not null, "+
					fk_id_parada_destino+" integer not null, "+
					"foreign key("+fk_id_parada_origen+") references "+
					t_parada+"("+id_parada+") ON DELETE CASCADE,"+
					"foreign key("+fk_id_parada_destino+") references "+
					t_parada+"("+id_parada+") ON DELETE CASCADE)";

	private static final String t_reciente = "RECIENTE";
	private static final String id_reciente = "id_reciente";
	private static final String CREATE_TAB_RECIENTE =
			"CREATE TABLE IF NOT EXISTS "+t_reciente+" ("+
					id_reciente+" integer primary key autoincrement, "+
					fk_id_parada_origen+" integer not null, "+
					fk_id_parada_destino+" integer not null, "+
					"foreign key("+fk_id_parada_origen+") references "+
					t_parada+"("+id_parada+") ON DELETE CASCADE,"+
					"foreign key("+fk_id_parada_destino+") references "+
					t_parada+"("+id_parada+") ON DELETE CASCADE)";

	private static final String trigger1 = "tr_fk_parada";
	/**
	 * Rejects any PARADA insert whose municipality id has no MUNICIPIO row by aborting the
	 * statement with a message; a trigger fires even while foreign key enforcement is off.
	 */
	private static final String CREATE_TRIGGER = "CREATE TRIGGER IF NOT EXISTS tr_fk_parada"
			+ "before insert on "+t_parada+" for each row begin "
			+ "select case when ((select "+id_municipio+" from "+t_municipio
			+ " where "+id_municipio+"=new."+id_municipio+") is null) then "
			+ "raise (abort, 'Población no encontrada') END; END;";
	
	/**
	 * Caps how many rows obtenerListaReciente reads; the RECIENTE table itself is never trimmed
	 * here.
	 */
	private final static int MAX_RECIENTE_LIST = 20;
	
	/**
	 * One connection shared by every instance; open sets it, and the static listaIds depends on it
	 * too.
	 */
	private static SQLiteDatabase bdatos;
	/**
	 * Starts true for each process, and only onCreate changes it; nothing sets it back to true.
	 */
	private static boolean bActualizada = true;


	public AdaptadorBD(Context contexto) {
		super(contexto, NOMBRE_BD, null, VERSION_BD);
	}



	@Override
	public void onCreate(SQLiteDatabase bd) {

		try {
			bd.execSQL(CREATE_TAB_MUNICIPIO);
			bd.execSQL(CREATE_TAB_PARADA);
			bd.execSQL(CREATE_TAB_FAVORITO);
			bd.execSQL(CREATE_TAB_RECIENTE);
			bd.execSQL(CREATE_TRIGGER);
			// Reached only if all five statements succeeded; a failure is printed and leaves the
			// flag true.
			bActualizada = false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}





	@Override
	public void onUpgrade(SQLiteDatabase bd, int oldVersion, int newVersion) {

		// Below version 6 everything is dropped and rebuilt empty, favourites included.
		if (oldVersion < 6) {
			// this database is too old, rebuild from scratch instead
			bd.beginTransaction();

			bd.execSQL("DROP TABLE IF EXISTS "+t_parada);
			bd.execSQL("DROP TABLE IF EXISTS "+t_municipio);
			bd.execSQL("DROP TABLE IF EXISTS "+t_favorito);
			bd.execSQL("DROP TABLE IF EXISTS "+t_reciente);

			onCreate(bd);

			bd.setTransactionSuccessful();
			bd.endTransaction();

		}else{
			bd.beginTransaction();

			// Versions 6 and later keep their data. Renaming moves the data aside so onCreate's IF
			// NOT EXISTS builds new tables under the original names. RECIENTE is not renamed, so its
			// rows are dropped.
			bd.execSQL("ALTER TABLE "+t_parada+" RENAME TO 'temp_"+t_parada+"'");
			bd.execSQL("ALTER TABLE "+t_municipio+" RENAME TO 'temp_"+t_municipio+"'");
			bd.execSQL("ALTER TABLE "+t_favorito+" RENAME TO 'temp_"+t_favorito+"'");

			bd.execSQL("DROP TABLE IF EXISTS "+t_parada);
			bd.execSQL("DROP TABLE IF EXISTS "+t_municipio);
			bd.execSQL("DROP TABLE IF EXISTS "+t_favorito);
			bd.execSQL("DROP TABLE IF EXISTS "+t_reciente);

			onCreate(bd);

			// SELECT * copies columns by position, so the recreated tables must keep the old
			// column order; copying id_parada as it was keeps favourite rows pointing at the same
			// stops.
			bd.execSQL("INSERT INTO "+t_parada+" SELECT * FROM temp_"+t_parada);
			bd.execSQL("INSERT INTO "+t_municipio+" SELECT * FROM temp_"+t_municipio);
			bd.execSQL("INSERT INTO "+t_favorito+" SELECT * FROM temp_"+t_favorito);

			bd.execSQL("DROP TABLE IF EXISTS temp_"+t_parada);
			bd.execSQL("DROP TABLE IF EXISTS temp_"+t_municipio);
			bd.execSQL("DROP TABLE IF EXISTS temp_"+t_favorito);

			bd.setTransactionSuccessful();
			bd.endTransaction();

		}
	}




	public AdaptadorBD open() {
		bdatos = this.getWritableDatabase();
		// SQLite leaves foreign keys off per connection by default, so the ON DELETE CASCADE
		// clauses remove child rows only after this call.
		bdatos.setForeignKeyConstraintsEnabled(true);
		return (this);
	}

	public static boolean isActualizada(){
		return bActualizada;
	}




	/**
	 * Example: given [{"id":"15","nom":"Lugo"}] with rows 15 and 27 stored, row 27 is deleted and
	 * 15 is updated in place; if 15 were absent, update returns 0 and the row is inserted with 15
	 * as its integer primary key. An empty array deletes every municipality, because NOT IN over
	 * an empty subquery is true for all rows.
	 */
	public void actualizarDatosMunicipio(JSONArray list)  throws JSONException{
		String[] listIDMUNICIPIO = new String[list.length()];
		for (int i = 0; i < list.length(); i++){
			listIDMUNICIPIO[i] = list.getJSONObject(i).getString("id");
		}
		// Municipalities missing from the list are deleted, and their stops cascade with them once
		// foreign keys are on.
		bdatos.delete(t_municipio, id_municipio + " NOT IN (" + listaIds(listIDMUNICIPIO) + ")", null);
		// Reused across iterations; both keys are overwritten on each pass, so no value carries
		// over from the previous item.
		ContentValues valores = new ContentValues();
		for (int i = 0; i < list.length(); i++){
			valores.put(id_municipio, list.getJSONObject(i).getString("id"));
			valores.put(nom_municipio, list.getJSONObject(i).getString("nom"));
			if (bdatos.update(t_municipio, valores, id_municipio + "=?", new String[] {list.getJSONObject(i).getString("id")}) == 0){
				bdatos.insert(t_municipio, null, valores);
			}
		}
	}


	/**
	 * Stops are matched on num_parada (the JSON "id") and linked through "idm", while id_parada
	 * stays a local autoincrement. Updating in place instead of deleting and reinserting keeps
	 * id_parada, so favourite and recent rows still match. Run it after actualizarDatosMunicipio:
	 * the trigger aborts the insert of a stop whose municipality is missing, insert then returns
	 * -1, and that stop is skipped.
	 */
	public void actualizarDatosParada(JSONArray list) throws JSONException{
		String[] listNUMPARADA = new String[list.length()];
		for (int i = 0; i < list.length(); i++){
			listNUMPARADA[i] = list.getJSONObject(i).getString("id");
		}
		// When foreign keys are on, each deleted stop also removes the favourite and recent rows
		// that reference it.
		bdatos.delete(t_parada, num_parada + " NOT IN (" + listaIds(listNUMPARADA) + ")", null);
		ContentValues valores = new ContentValues();		
		for (int i = 0; i < list.length(); i++){
			valores.put(num_parada, list.getJSONObject(i).getString("id"));
			valores.put(nom_parada, list.getJSONObject(i).getString("nom"));
			valores.put(fk_id_municipio, list.getJSONObject(i).getString("idm"));

			if (bdatos.update(t_parada, valores, num_parada + "=?", new String[] {list.getJSONObject(i).getString("id")}) == 0){
				bdatos.insert(t_parada, null, valores);
			}
		}
	}


	/**
	 * Puts the ids of a list from the server in the temporary table lista_id and returns the
	 * subquery that reads them: one bound variable per id would pass SQLite's limit on long lists.
	 */
	private static String listaIds(String[] ids) {
		// A TEMP table belongs to the connection and vanishes when it closes, hence IF NOT EXISTS;
		// the DELETE keeps ids from an earlier call out of this list. Numeric affinity stores "15"
		// as a number, so it compares equal to the integer columns.
		bdatos.execSQL("CREATE TEMP TABLE IF NOT EXISTS lista_id (id numeric)");
		bdatos.execSQL("DELETE FROM lista_id");
		for (String id : ids) {
			bdatos.execSQL("INSERT INTO lista_id VALUES (?)", new String[] {id});
		}
		return "SELECT id FROM lista_id";
	}


	@Override
	public void close() {
		// Closes the static connection; every instance's data calls fail until open runs again.
		bdatos.close();
	}




	/**
	 * Both stop numbers are turned into id_parada first; an unknown stop number throws inside
	 * obtenerIdParada before this query runs.
	 */
	public boolean isFavorito(long num_parada_origen, long num_parada_destino){

		Cursor auxCursor = bdatos.rawQuery("SELECT * FROM " + t_favorito +
				" WHERE " + fk_id_parada_origen + " = " + Long.toString(obtenerIdParada(num_parada_origen)) +
				" AND " + fk_id_parada_destino + " = " + Long.toString(obtenerIdParada(num_parada_destino)), null);

		try {
			return auxCursor.getCount()>0;
		} finally {
			auxCursor.close();
		}
	}
	
	/**
	 * Same lookup as isFavorito, against RECIENTE.
	 */
	public boolean isReciente(long num_parada_origen, long num_parada_destino){
		
		Cursor auxCursor  = bdatos.rawQuery("SELECT * FROM " + t_reciente +
				" WHERE " + fk_id_parada_origen + " = " + Long.toString(obtenerIdParada(num_parada_origen)) +
				" AND " + fk_id_parada_destino + " = " + Long.toString(obtenerIdParada(num_parada_destino)), null);
		try {
			return auxCursor.getCount()>0;
		} finally {
			auxCursor.close();
		}
	}


	public void insertarFavorito(long num_parada_origen, long num_parada_destino){

		// Neither table has a unique constraint on the pair, so this check alone keeps a pair from
		// being stored twice.
		if(!isFavorito(num_parada_origen, num_parada_destino)){
			ContentValues valores = new ContentValues();
			valores.put(fk_id_parada_origen, obtenerIdParada(num_parada_origen));
			valores.put(fk_id_parada_destino, obtenerIdParada(num_parada_destino));

			bdatos.insert(t_favorito, null, valores);
		}
	}

	
	public void insertarReciente(long num_parada_origen, long num_parada_destino){
		// A pair that is already recent is left as it is and keeps its old id_reciente, so using
		// it again does not move it up in obtenerListaReciente.
		if(!isReciente(num_parada_origen, num_parada_destino)){
			ContentValues valores = new ContentValues();
			valores.put(fk_id_parada_origen, obtenerIdParada(num_parada_origen));
			valores.put(fk_id_parada_destino, obtenerIdParada(num_parada_destino));
			
			bdatos.insert(t_reciente, null, valores);
		}
	}

	

	public void eliminarFavorito(long num_parada_origen, long num_parada_destino) {

		// The delete removes every row that matches the pair, not just one.
		if(isFavorito(num_parada_origen, num_parada_destino)){
			bdatos.delete(t_favorito, 
					fk_id_parada_origen + "=" + Long.toString(obtenerIdParada(num_parada_origen)) + 
					" and " + fk_id_parada_destino + "=" + Long.toString(obtenerIdParada(num_parada_destino)), null);
		}
	}
	
	public void eliminarReciente(long num_parada_origen, long num_parada_destino) {

		if(isReciente(num_parada_origen, num_parada_destino)){
			bdatos.delete(t_reciente, 
					fk_id_parada_origen + "=" + Long.toString(obtenerIdParada(num_parada_origen)) + 
					" and " + fk_id_parada_destino + "=" + Long.toString(obtenerIdParada(num_parada_destino)), null);
		}
	}

	
	/**
	 * Returns the new state: true when the pair was added, false when it was removed.
	 */
	public boolean cambioFavorito(long num_parada_origen, long num_parada_destino){
		boolean estado = true;
		
		if (isFavorito(num_parada_origen,num_parada_destino)){
			eliminarFavorito(num_parada_origen,num_parada_destino);
			estado = false;
		}else{
			insertarFavorito(num_parada_origen,num_parada_destino);
		}
		
		return estado;
	}

	
	/**
	 * If no stop has this number, the cursor stays before the first row and getLong throws, while
	 * finally still closes the cursor; if several match, the first row returned is used.
	 */
	public long obtenerIdParada(long numparada) throws SQLException {

		Cursor mCursor = bdatos.query(true, t_parada, new String[] {id_parada}, 
				num_parada + "="+ numparada, null, null, null, null, null);

		if (mCursor.getCount()>0) {
			mCursor.moveToFirst();
		}

		try {
			return mCursor.getLong(0);
		} finally {
			mCursor.close();
		}
	}
	



	/**
	 * Same lookup as obtenerIdParada, returning the name; an unknown number throws the same way.
	 */
	public String obtenerNombreParada(long numparada) throws SQLException {

		Cursor mCursor = bdatos.query(true, t_parada, new String[] {nom_parada}, 
				num_parada + "="+ numparada, null, null, null, null, null);

		if (mCursor.getCount()>0) {
			mCursor.moveToFirst();
		}

		try {
			return mCursor.getString(0);
		} finally {
			mCursor.close();
		}
	}



	/**
	 * num_parada is aliased as _id because Android's CursorAdapter needs a column of that name.
	 * The name is bound to LIKE, so it matches ASCII letters case-insensitively and treats % and _
	 * as wildcards. The cursor comes back open and on its first row, and the caller must close it.
	 */
	public Cursor obtenerParadaPorMunicipio(String municipio) throws SQLException {

		Cursor mCursor = bdatos.rawQuery("select "+num_parada+
				" as _id, "+nom_parada+" from "+t_parada+
				" where "+fk_id_municipio+
				" in (select "+id_municipio+
				" from "+t_municipio+
				" where "+nom_municipio+" like ?)", new String[] {municipio});

		if (mCursor.getCount()>0) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}



	public List<ItemListFavorito> obtenerListaFavorito() throws SQLException {
		List<ItemListFavorito> favoriteList = new ArrayList<ItemListFavorito>();
		Cursor mCursor = null;
		long id_prd_org;
		long id_prd_dst;
		String sQuery;

		// Runs one extra query per favourite row; with no ORDER BY, the order is whatever SQLite
		// returns.
		Cursor auxCursor = bdatos.rawQuery("SELECT "+fk_id_parada_origen+", "+fk_id_parada_destino+" FROM "+t_favorito, null);

		if (auxCursor.getCount()>0) {
			while (auxCursor.moveToNext()){

				id_prd_org = auxCursor.getLong(auxCursor.getColumnIndex(fk_id_parada_origen));
				id_prd_dst = auxCursor.getLong(auxCursor.getColumnIndex(fk_id_parada_destino));

				// The two stop-with-municipality joins are cross-joined and then narrowed by both
				// ids, giving at most one row; a favourite whose stop or municipality is missing
				// produces no row and is left out of the list.
				sQuery = "SELECT mo."+nom_municipio+
						" as nom_mun_org, po."+num_parada+
						" as num_par_org, po."+nom_parada+
						" as nom_par_org, md."+nom_municipio+
						" as nom_mun_dst, pd."+num_parada+
						" as num_par_dst, pd."+nom_parada+
						" as nom_par_dst FROM "+t_parada+
						" as po JOIN "+t_municipio+" as mo ON po."+fk_id_municipio+" = mo."+id_municipio+
						","+t_parada+" as pd JOIN "+t_municipio+" as md ON pd."+fk_id_municipio+" = md."+id_municipio+
						" WHERE "+"po."+id_parada+" = "+Long.toString(id_prd_org)+
						" AND "+"pd."+id_parada+" = "+Long.toString(id_prd_dst);

				mCursor = bdatos.rawQuery(sQuery, null);

				if (mCursor.getCount()>0) {

					while (mCursor.moveToNext()){
						ItemListFavorito fav = new ItemListFavorito(mCursor.getString(mCursor.getColumnIndex("nom_mun_org")),
								mCursor.getLong(mCursor.getColumnIndex("num_par_org")),
								mCursor.getString(mCursor.getColumnIndex("nom_par_org")),
								mCursor.getString(mCursor.getColumnIndex("nom_mun_dst")),
								mCursor.getLong(mCursor.getColumnIndex("num_par_dst")),
								mCursor.getString(mCursor.getColumnIndex("nom_par_dst")));

						favoriteList.add(fav);
					}

				}
				mCursor.close();

			}
		}

		auxCursor.close();
		return favoriteList;
	}
	
	
	public List<ItemListFavorito> obtenerListaReciente() throws SQLException {
		List<ItemListFavorito> recienteList = new ArrayList<ItemListFavorito>();
		Cursor mCursor = null;
		long id_prd_org;
		long id_prd_dst;
		String sQuery;

		// id_reciente grows with each insert, so DESC with LIMIT 20 gives the 20 newest pairs,
		// newest first.
		Cursor auxCursor = bdatos.rawQuery("SELECT "+fk_id_parada_origen+", "+fk_id_parada_destino+" FROM "+t_reciente+" ORDER BY id_reciente DESC LIMIT "+MAX_RECIENTE_LIST, null);

		if (auxCursor.getCount()>0) {
			while (auxCursor.moveToNext()){

				id_prd_org = auxCursor.getLong(auxCursor.getColumnIndex(fk_id_parada_origen));
				id_prd_dst = auxCursor.getLong(auxCursor.getColumnIndex(fk_id_parada_destino));

				sQuery = "SELECT mo."+nom_municipio+
						" as nom_mun_org, po."+num_parada+
						" as num_par_org, po."+nom_parada+
						" as nom_par_org, md."+nom_municipio+
						" as nom_mun_dst, pd."+num_parada+
						" as num_par_dst, pd."+nom_parada+
						" as nom_par_dst FROM "+t_parada+
						" as po JOIN "+t_municipio+" as mo ON po."+fk_id_municipio+" = mo."+id_municipio+
						","+t_parada+" as pd JOIN "+t_municipio+" as md ON pd."+fk_id_municipio+" = md."+id_municipio+
						" WHERE "+"po."+id_parada+" = "+Long.toString(id_prd_org)+
						" AND "+"pd."+id_parada+" = "+Long.toString(id_prd_dst);

				mCursor = bdatos.rawQuery(sQuery, null);

				if (mCursor.getCount()>0) {

					while (mCursor.moveToNext()){
						ItemListFavorito fav = new ItemListFavorito(mCursor.getString(mCursor.getColumnIndex("nom_mun_org")),
								mCursor.getLong(mCursor.getColumnIndex("num_par_org")),
								mCursor.getString(mCursor.getColumnIndex("nom_par_org")),
								mCursor.getString(mCursor.getColumnIndex("nom_mun_dst")),
								mCursor.getLong(mCursor.getColumnIndex("num_par_dst")),
								mCursor.getString(mCursor.getColumnIndex("nom_par_dst")));

						recienteList.add(fav);
					}

				}
				mCursor.close();

			}
		}

		auxCursor.close();
		return recienteList;
	}



	public String[] obtenerArrayTotalMunicipio() {
		// distinct=true means two municipalities sharing a name appear once, and the array is
		// sized to that reduced count.
		Cursor cursor = bdatos.query(true, t_municipio, new String[] {nom_municipio},
				null, null, null, null, null,null);

		String [] municipioList;

		if (cursor.getCount()>0) {
			municipioList = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()){
				municipioList[i] = cursor.getString(cursor.getColumnIndex(nom_municipio));
				i++;
			}
			cursor.close();
		}
		else{
			cursor.close();
			// An empty table yields a zero-length array, never null.
			municipioList = new String[0];
		}
		return municipioList;
	}

}
