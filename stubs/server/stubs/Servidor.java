// Stand-in (stubs/, not the real services) for the two servers the app asks: the data-update server
// (url_update_bd1/2: POST of the two dates, JSON answer) and the timetable service (url_horario:
// GET <origin stop>/<destination stop>/<dd-MM-yyyy>.json), both worked out from its own data file.
// Start: java stubs/server/stubs/Servidor.java [port] [data file]   (8765 and stubs/server/datos.txt by default)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Servidor {
    private static final ZoneId ZONA = ZoneId.of("Europe/Madrid");
    private static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final DateTimeFormatter FECHA_APP = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private LocalDate fhMunicipio;
    private LocalDate fhParada;
    private final List<String> municipios = new ArrayList<>();
    private final List<String> paradas = new ArrayList<>();
    private final List<String[]> lineas = new ArrayList<>();

    private Servidor(List<String> datos) {
        for (String linea : datos) {
            String[] c = linea.split(" ");
            switch (c[0]) {
                case "fechas":
                    fhMunicipio = LocalDate.parse(c[1]);
                    fhParada = LocalDate.parse(c[2]);
                    break;
                case "municipio":
                    municipios.add("{\"id\":" + c[1] + ",\"nom\":" + texto(linea.split(" ", 3)[2]) + "}");
                    break;
                case "parada":
                    paradas.add("{\"id\":" + c[1] + ",\"idm\":" + c[2] + ",\"nom\":" + texto(linea.split(" ", 4)[3]) + "}");
                    break;
                case "linea":
                    lineas.add(c);
                    break;
                default:
            }
        }
    }

    public static HttpServer start(int puerto, Path datos) throws IOException {
        Servidor servidor = new Servidor(Files.readAllLines(datos, StandardCharsets.UTF_8));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/update_bd1", servidor::actualizacion);
        http.createContext("/update_bd2", servidor::actualizacion);
        http.createContext("/horario/", servidor::horario);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(puerto, Path.of(args.length > 1 ? args[1] : "stubs/server/datos.txt"));
        System.out.println("Stand-in server on http://localhost:" + puerto + "/");
    }

    /**
     * Both data dates always; each array only when its data is newer than the date posted.
     */
    private void actualizacion(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String par : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
            String[] campo = par.split("=", 2);
            if (campo.length == 2) form.put(campo[0], URLDecoder.decode(campo[1], StandardCharsets.ISO_8859_1));
        }
        StringBuilder json = new StringBuilder("{\"fh_actualizacion_municipio\":\"" + fhMunicipio
                + "\",\"fh_actualizacion_parada\":\"" + fhParada + "\"");
        if (fhMunicipio.isAfter(LocalDate.parse(form.get("fh_actualizacion_municipio")))) {
            json.append(",\"municipio\":[").append(String.join(",", municipios)).append(']');
        }
        if (fhParada.isAfter(LocalDate.parse(form.get("fh_actualizacion_parada")))) {
            json.append(",\"parada\":[").append(String.join(",", paradas)).append(']');
        }
        responder(exchange, json.append('}').toString(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Every trip of a line valid that day that calls at the origin and later at the destination.
     */
    private void horario(HttpExchange exchange) throws IOException {
        String[] ruta = exchange.getRequestURI().getPath().split("/");
        String origen = ruta[2] + "@";
        String destino = ruta[3] + "@";
        LocalDate dia = LocalDate.parse(ruta[4].replace(".json", ""), FECHA_APP);
        List<String> ida = new ArrayList<>();
        for (String[] linea : lineas) {
            LocalDate desde = LocalDate.parse(linea[1]);
            LocalDate hasta = LocalDate.parse(linea[2]);
            String[] paradaOrigen = null;
            String[] paradaDestino = null;
            for (int i = 4; i < linea.length; i++) {
                if (linea[i].startsWith(origen)) paradaOrigen = linea[i].split("@");
                if (linea[i].startsWith(destino) && paradaOrigen != null) paradaDestino = linea[i].split("@");
            }
            if (paradaDestino == null || dia.isBefore(desde) || dia.isAfter(hasta)) continue;
            for (String hora : linea[3].split(",")) {
                ZonedDateTime inicio = ZonedDateTime.of(dia, LocalTime.parse(hora), ZONA);
                ida.add("\"" + ida.size() + "\":{\"fecha_desde\":\"" + FECHA_HORA.format(desde.atStartOfDay(ZONA))
                        + "\",\"fecha_hasta\":\"" + FECHA_HORA.format(hasta.atStartOfDay(ZONA))
                        + "\",\"hora_salida\":\"" + FECHA_HORA.format(inicio.plusMinutes(Long.parseLong(paradaOrigen[1])))
                        + "\",\"hora_llegada\":\"" + FECHA_HORA.format(inicio.plusMinutes(Long.parseLong(paradaDestino[1])))
                        + "\",\"tarifa_basica\":" + (Long.parseLong(paradaDestino[2]) - Long.parseLong(paradaOrigen[2])) + "}");
            }
        }
        responder(exchange, "{\"expediciones\":{\"ida\":{" + String.join(",", ida) + "}}}", StandardCharsets.UTF_8);
    }

    private static String texto(String valor) {
        return "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void responder(HttpExchange exchange, String cuerpo, Charset charset) throws IOException {
        byte[] bytes = cuerpo.getBytes(charset);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=" + charset.name());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
