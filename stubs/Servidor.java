// Sustituto del servidor web de la red de mensajeros (no es el servidor real): un reemplazo pequeño para
// probar la app. Responde GET /redempresas/movil/<nombre>.php?<consulta> sea cual sea el host, guarda sus
// datos en memoria y lee los mensajeros de stubs/mensajeros.csv ("codigo,nombre,lat,lon,oferta" por línea).
// Uso, desde la raíz del proyecto: java stubs/Servidor.java [puerto]   (8080 si no se da)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Servidor {

    static final String BASE = "/redempresas/movil/";
    static final Map<String, String> datos = new HashMap<>();      // imei -> codigocia,nombre,email,telefono,celular,pais
    static final Map<String, String> posiciones = new HashMap<>(); // imei -> lat,lon (gps.php)
    static final List<String[]> mensajerias = new ArrayList<>();   // {imei, mcodigocia, detalle}
    static final List<String[]> mensajeros = new ArrayList<>();    // {codigo, nombre, lat, lon, oferta}

    public static void main(String[] args) throws IOException {
        for (String linea : Files.readAllLines(Path.of("stubs", "mensajeros.csv"))) {
            if (!linea.isBlank()) mensajeros.add(linea.split(",", 5));
        }
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer servidor = HttpServer.create(new InetSocketAddress(puerto), 0);
        servidor.createContext(BASE, Servidor::atiende);
        servidor.start();
        System.out.println("Servidor de la red en el puerto " + puerto);
    }

    static void atiende(HttpExchange t) throws IOException {
        Map<String, String> q = new HashMap<>();
        String consulta = t.getRequestURI().getRawQuery();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                String[] kv = par.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String imei = q.getOrDefault("imei", "");
        StringBuilder r = new StringBuilder();
        String tipo = "text/plain";
        switch (t.getRequestURI().getPath().substring(BASE.length())) {
            case "datos.php":
                datos.put(imei, String.join(",", q.getOrDefault("codigocia", ""), q.getOrDefault("nombre", ""),
                        q.getOrDefault("email", ""), q.getOrDefault("telefono", ""), q.getOrDefault("celular", ""),
                        q.getOrDefault("pais", "")));
                r.append("Guardado");
                break;
            case "very.php":
                tipo = "text/html";
                String registro = URLEncoder.encode(datos.getOrDefault(imei, "No Hay"), StandardCharsets.UTF_8);
                r.append("<html><body><script>alert(decodeURIComponent(\"")
                        .append(registro.replace("+", "%20")).append("\"));</script></body></html>");
                break;
            case "red.php":
                for (String[] m : mensajeros) {
                    r.append(m[0]).append(',').append(m[1]).append(',').append(posicion(m)).append('\n');
                }
                break;
            case "mensajeria.php":
                mensajerias.add(new String[]{imei, q.getOrDefault("mcodigocia", ""), q.getOrDefault("detalle", "")});
                r.append("Enviado");
                break;
            case "listado.php":
                for (String[] s : mensajerias) {
                    for (String[] m : mensajeros) {
                        if (s[0].equals(imei) && m[0].equals(s[1])) {
                            r.append(m[1]).append(',').append(posicion(m)).append(',').append(s[2]).append('\n');
                        }
                    }
                }
                break;
            case "ofertas.php":
                for (String[] m : mensajeros) {
                    if (m.length > 4 && !m[4].isEmpty()) {
                        r.append(m[0]).append(',').append(m[1]).append(',').append(m[4]).append('\n');
                    }
                }
                break;
            case "gps.php":
                posiciones.put(imei, q.getOrDefault("lat", "") + "," + q.getOrDefault("lon", ""));
                r.append("Guardado");
                break;
            case "publicidad.php":
                tipo = "text/html";
                String publi = q.getOrDefault("publi", "").replace("&", "&amp;").replace("<", "&lt;");
                r.append("<html><head><meta charset=\"utf-8\"></head><body><h2>Anuncio Importante</h2><p>")
                        .append(publi).append("</p></body></html>");
                break;
            default:
                t.sendResponseHeaders(404, -1);
                t.close();
                return;
        }
        byte[] cuerpo = r.toString().getBytes(StandardCharsets.UTF_8);
        t.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
        t.sendResponseHeaders(200, cuerpo.length);
        t.getResponseBody().write(cuerpo);
        t.close();
    }

    // la última posición que gps.php guardó con el código del mensajero como imei; si no, la del archivo
    static String posicion(String[] m) {
        return posiciones.getOrDefault(m[0], m[2] + "," + m[3]);
    }
}
