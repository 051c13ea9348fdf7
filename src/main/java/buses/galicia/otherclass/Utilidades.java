/*
 * Network and text helpers. actualizarBDJson posts the stored update stamps to one URL, retries a
 * second URL when the reply is empty, then writes the new stamps into fh and hands any returned
 * arrays to AdaptadorBD. Both request methods share the timeout and readFromBuffer, and return
 * null on any exception. splitString cuts text on a literal delimiter. The remaining helpers build
 * a letters-only input filter and format a time span as hours:minutes.
 */
package buses.galicia.otherclass;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import buses.galicia.R;
import buses.galicia.database.AdaptadorBD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utilidades {
	/**
	 * Milliseconds (10 s), used as both the connect and the read timeout.
	 */
	private static int TIMEOUT= 10000;
	/**
	 * Character codes that the input filter accepts in addition to letters, whitespace and the
	 * comma.
	 */
	private static int CHAR_NH_MAY= 164;
	private static int CHAR_NH_MIN= 165;
	private static int CHAR_COMMA=',';
	
	/**
	 * fh is updated before the database is written, so a false return can leave fh already holding
	 * the new stamps.
	 */
	public static boolean actualizarBDJson(Context contexto, FhActualizacionBD fh){
		boolean result = false;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		try{
			//Se intentara mediante **ambas**, es decir, si puede mediante una no pasaria a la siguiente
			String html = realizarPeticionWebJson(contexto,contexto.getResources().getString(R.string.url_update_bd1),fh,contexto.getResources().getString(R.string.cod_iso));
			// The second URL is tried only when the first gives null or an empty body.
			if (html == null || html.isEmpty()) html = realizarPeticionWebJson(contexto,contexto.getResources().getString(R.string.url_update_bd2),fh,contexto.getResources().getString(R.string.cod_iso));
			if (html == null || html.isEmpty()) return result;
			JSONObject json = new JSONObject (html);
			// Stamps are expected as yyyy-MM-dd, e.g. "2015-03-10", and are stored as epoch millis
			// of local midnight. The JSON keys are the same resource strings sent as request
			// parameters.
			fh.setFh_municipio(dateFormat.parse(json.getString(contexto.getResources().getString(R.string.fh_actualizacion_municipio))).getTime());
			fh.setFh_parada(dateFormat.parse(json.getString(contexto.getResources().getString(R.string.fh_actualizacion_parada))).getTime());
			JSONArray municipio_array = json.optJSONArray(contexto.getResources().getString(R.string.json_municipio));
			JSONArray parada_array = json.optJSONArray(contexto.getResources().getString(R.string.json_parada));
			// The database is opened only if at least one array is present; a reply with stamps
			// alone still returns true.
			if (municipio_array != null || parada_array != null ){
				AdaptadorBD bd = new AdaptadorBD(contexto);
				bd.open();
				if (municipio_array != null) bd.actualizarDatosMunicipio(municipio_array);
				if (parada_array != null) bd.actualizarDatosParada(parada_array);
				bd.close();
			}
			result=true;
		} catch (JSONException | ParseException e){
			result=false;
		}
		return result;
	}
	
	/**
	 * encode is the charset used to decode the reply; callers pass the cod_iso resource.
	 */
	private static String realizarPeticionWebJson (Context contexto,String url, FhActualizacionBD fh, String encode){
		String html = null;
		try {
		    HttpPost httpPost = new HttpPost(url);
		    //Tiempo de espera máximo
		    HttpParams parameters = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT);
		    HttpConnectionParams.setSoTimeout(parameters, TIMEOUT);
		    
		    HttpClient httpclient = new DefaultHttpClient(parameters); 
		    
		    //Añadir parametros
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair(contexto.getResources().getString(R.string.fh_actualizacion_municipio), fh.getFh_municipio_String()));
		    params.add(new BasicNameValuePair(contexto.getResources().getString(R.string.fh_actualizacion_parada), fh.getFh_parada_String()));
		    httpPost.setEntity(new UrlEncodedFormEntity(params));

		    HttpResponse response = httpclient.execute(httpPost);
		    BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), encode));
		    html= readFromBuffer(br);
		    httpclient.getConnectionManager().shutdown();
		   } catch (Exception e) {
			   html = null;
		   }
		return html;
	}
	
	/**
	 * Sends a GET with a desktop browser user agent and returns the body, or null on any error,
	 * including an unknown charset.
	 */
	public static String realizarPeticionWebHtml (String url, String encode){
		String html = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			//Tiempo de espera máximo
			HttpParams parameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(parameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(parameters, TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(parameters);
			//Navegador
			String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
			httpclient.getParams().setParameter("http.useragent", userAgent);
			HttpResponse response = httpclient.execute(httpGet);
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), encode));
		    html= readFromBuffer(br);
		    httpclient.getConnectionManager().shutdown();
		   } catch (Exception e) {
			   html = null;
		   } 
		return html;
	}
	
	/**
	 * Each line is re-terminated with "\n", so "\r\n" endings become "\n" and a non-empty result
	 * ends with a newline. Returns null if reading fails.
	 */
	private static String readFromBuffer(BufferedReader br){
		String line = null;
		StringBuilder text = new StringBuilder( );
		try {
			while ((line = br.readLine()) != null){
				text.append(line).append("\n");
			}
		} catch (IOException e) {
		    return null;
		}
		return text.toString();
	}
	
	/**
	 * Null text gives null; empty text or an empty delimiter gives a single-element list. A
	 * trailing delimiter yields a final empty string: "a,b," split on "," gives ["a","b",""].
	 */
	public static List<String> splitString(String text, String delims){
		List<String> list = new ArrayList<String>();
		if (text == null){
			list=null;
	    }
		else if (text.equals("") || delims == null || delims.length()==0){
	    	list.add(text);
	    }
		else{
			Vector<String> parts= new Vector<String>();
	        int pos, newpos;
	        pos = 0;
	        newpos = text.indexOf(delims, pos);
	        // Only one leading delimiter is dropped. ",a" gives ["a"], but ",,a" gives ["","a"],
	        // because pos moves to 1 and indexOf finds the second comma there.
	        if (newpos == 0){
	            pos = newpos + delims.length();
	            newpos = text.indexOf(delims, pos);
	        }
	        while (newpos != -1){
	            parts.addElement(text.substring(pos, newpos));
	            pos = newpos + delims.length();
	            newpos = text.indexOf(delims, pos);
	        }
	        parts.addElement(text.substring(pos));
	        for( int i=0; i< parts.size(); i++){
	        	list.add(parts.elementAt(i));
	        }
		}
		return list;
	}
	
	/**
	 * If any inserted character is disallowed, returning "" rejects the whole inserted chunk, so
	 * pasting "Vigo2" inserts nothing; returning null keeps the input as typed.
	 */
	public static InputFilter[] getInputFilters(){
		InputFilter filter = new InputFilter() {
			
			@Override
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		        for (int i = start; i < end; i++) {
		            char c = source.charAt(i);
		            if (!Character.isLetter(c) && !Character.isSpace(c) && c != CHAR_NH_MAY && c != CHAR_NH_MIN && c != CHAR_COMMA){
		                return "";
		            }
		        }
		        return null; 
		    }
		};
		return new InputFilter[] {filter};
	}
	
	public static String differenceBetweenDates(Date startDate, Date endDate) {
		 
        //milliseconds
		long different = endDate.getTime() - startDate.getTime();
 
        System.out.println("startDate : " + startDate);
        System.out.println("endDate : "+ endDate);
        System.out.println("different : " + different);
 
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
 
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;
 
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
 
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
 
        long elapsedSeconds = different / secondsInMilli;
         
        String result;
        
        // Minutes are padded to two digits, so 2 h 5 min becomes "2:05"; hours are not padded.
        if (elapsedMinutes < 10)
        		result = elapsedHours + ":0" + elapsedMinutes;
        else
				result = elapsedHours + ":" + elapsedMinutes;
        
        return result;
	}
}
