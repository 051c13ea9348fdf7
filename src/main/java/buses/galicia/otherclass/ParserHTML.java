/*
 * Turns bus timetable responses into lists of ItemListHorario, each holding departure, arrival,
 * duration with " h" appended and price with " €" appended. parseHorarioArriva scans an HTML page
 * for table rows after a fixed header marker, using Utilidades.splitString to stop at the table's
 * end. parseHorarioJsonArriva walks a JSON object of trips, reformats their timestamps through the
 * two shared static formats and gets durations from Utilidades.differenceBetweenDates. Only the
 * JSON path sorts its result.
 */
package buses.galicia.otherclass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserHTML {

	/**
	 * Reads trip timestamps that carry a zone offset; the instance is static, so every call shares
	 * it.
	 */
	private static SimpleDateFormat jsonDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
	/**
	 * Output format for displayed times, e.g. a 08:30 departure becomes "08:30".
	 */
	private static SimpleDateFormat interfaceDateFormat = new SimpleDateFormat("HH:mm");
	
	public static Collection<ItemListHorario> parseHorarioArriva(String html){
		// The marker includes exact newlines and tabs, so any change in the page's whitespace
		// means no rows are found and an empty collection is returned.
		String iniTabla = "<th>Mapa</th>-->\n\t\t\t\t\t</tr>\n\t\t\t\t\t";
		Collection<ItemListHorario> tabla = new ArrayList<ItemListHorario>();
		int index = html.indexOf(iniTabla);
		if (index!=-1){
			// Only the text before the first "</table>" is kept, so rows of later tables on the
			// page are not matched.
			List<String> strAux = Utilidades.splitString(html.substring(index+iniTabla.length()), "</table>");
			// The groups are departure, arrival, duration and the price before "&euro;". The two
			// spaces before ">" and the exp_nom cell must match exactly.
			Pattern pat =  Pattern.compile("<tr class='[^']+'  ><td>(\\S+)</td><td>(\\S+)</td><td>(\\S+)</td><td>(\\S+)\\s&euro;</td><td class='exp_nom'>");
			Matcher mat = pat.matcher(strAux.get(0));
			while (mat.find()){
				// For example, cells 08:30, 10:15, 1:45 and 5,20 produce "1:45 h" and "5,20 €".
				tabla.add(new ItemListHorario(mat.group(1),mat.group(2),mat.group(3)+" h", mat.group(4)+" €"));
			}
		}
		return tabla;
	}
	
	public static List<ItemListHorario> parseHorarioJsonArriva(String jsonText) {
		List<ItemListHorario> tabla = new ArrayList<ItemListHorario>();
		Date fechaSalida;
		Date fechaLlegada;
		
		try{
			JSONObject jObject = new JSONObject(jsonText);
			JSONObject expediciones = jObject.getJSONObject("expediciones");
			JSONObject ida = expediciones.getJSONObject("ida");
			// Trips are keyed "0", "1", … so a length of n means keys 0 to n-1 are read; a missing
			// key throws and ends the loop.
			for (int i=0; i<ida.length(); i++){
				JSONObject trayecto = ida.getJSONObject(String.valueOf(i));
				// Only checked for presence; a missing field aborts parsing
				trayecto.getString("fecha_desde");
				trayecto.getString("fecha_hasta");
				fechaSalida = jsonDateFormat.parse(trayecto.getString("hora_salida"));
				String horaSalida = interfaceDateFormat.format(fechaSalida);
				fechaLlegada = jsonDateFormat.parse(trayecto.getString("hora_llegada"));
				String horaLlegada = interfaceDateFormat.format(fechaLlegada);
				String duracionViaje = Utilidades.differenceBetweenDates(fechaSalida, fechaLlegada) +" h";
				// The fare is in cents, so 520 gives "5.20 €"; the decimal separator follows the
				// default locale.
				String costeViaje = String.format("%.2f", trayecto.getDouble("tarifa_basica")/100.00)+" €";
				tabla.add(new ItemListHorario (horaSalida,horaLlegada,duracionViaje,costeViaje));
			}
		} catch(JSONException | ParseException e){
			
		}
		// The order comes from ItemListHorario's compareTo. If parsing fails, the trips read
		// before the failure are still sorted and returned.
		Collections.sort(tabla);
		return tabla;
	}
}
