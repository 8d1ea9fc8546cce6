/*
 * STAND-IN, not part of the app: a small stand-in for the company server the app talks to (the
 * "scm" REST services, the ws-interchange JSP pages, its form login and the SOAP service
 * "procesa"). It listens on 127.0.0.1 only, serves exactly the
 * paths of src/main/res/values/strings.xml, starts from the data in stubs/server/datos.json and
 * keeps what it receives in memory.
 * Alone: java com.zalsafen.stub.ServidorSCM [port=8040] [datos=stubs/server/datos.json]
 * In a test: ServidorSCM s = ServidorSCM.start(0); ... s.port() ... s.stop();
 */
package com.zalsafen.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServidorSCM {

	static final String CONF = "/scm/configura_android";
	static final String REST = "/scm/rest/";
	static final String WS = "/ws-interchange";
	static final String NS = "http://interchange.ws.com/";
	static final String JSON = "application/json;charset=UTF-8";
	static final String XML = "text/xml;charset=UTF-8";
	// Usuario keys the app can read; no other key of a user is sent.
	static final String[] CLAVES_USUARIO = { "login", "nombre", "empresa", "plaza", "numCliente", "bodega",
			"entidad", "organizacion", "empleado", "ruta", "ubicacion", "ctracopi" };

	record Respuesta(int estado, String tipo, String cuerpo) {}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject datos;
	private final HttpServer http;
	private final Map<String, Function<String, Respuesta>> rutas = new HashMap<>();
	private final Map<String, List<JsonElement>> recibidos = new HashMap<>();
	private final Map<String, JsonObject> ordenes = new LinkedHashMap<>();
	private final List<JsonObject> movimientos = new ArrayList<>();
	private final List<JsonObject> pickings = new ArrayList<>();
	private final Map<String, Map<String, JsonObject>> tablas = new HashMap<>();
	private final Set<String> interchange = new LinkedHashSet<>();

	public static void main(String[] args) throws IOException {
		ServidorSCM s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8040,
				args.length > 1 ? args[1] : "stubs/server/datos.json");
		System.out.println("ServidorSCM (stand-in) en http://127.0.0.1:" + s.port());
	}

	public static ServidorSCM start(int puerto) throws IOException {
		return start(puerto, "stubs/server/datos.json");
	}

	public static ServidorSCM start(int puerto, String archivoDatos) throws IOException {
		return new ServidorSCM(puerto, archivoDatos);
	}

	private ServidorSCM(int puerto, String archivoDatos) throws IOException {
		datos = JsonParser.parseString(Files.readString(Paths.get(archivoDatos), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement o : datos.getAsJsonArray("ordenes_surtido"))
			ordenes.put(llave(o.getAsJsonObject().get("id_surtido").getAsString()), o.getAsJsonObject());

		json(CONF + "/acceso", false, this::acceso);
		json(CONF + "/getdatos", false, b -> catalogos(codigo("0", "Registros y excepciones")));
		json(CONF + "/pruebaconexion", false, b -> codigo("0", "Conexion correcta"));
		for (String r : new String[] { "movimiento", "entrega" })
			json(REST + r, false, this::movimiento);
		json(REST + "movimientoreco", true, this::movimiento);
		json(REST + "casamiento", false, this::casamiento);
		json(REST + "estatusayudante", false, b -> upsert(b, "estatusayudante", "empleado"));
		json(REST + "estatusoperador", false, b -> upsert(b, "estatusoperador", "empleado"));
		json(REST + "estatusvehiculo", false, b -> upsert(b, "estatusvehiculo", "vehiculo"));
		json(REST + "estatuscontenedor", false, b -> upsert(b, "estatuscontenedor", "contenedor", "vehiculo"));
		json(REST + "estatusordenservicio", false, b -> upsert(b, "estatusordenservicio", "folio"));
		json(REST + "estatuspedido", false, b -> upsert(b, "estatuspedido", "pedido"));
		json(REST + "dimensiones", false, b -> upsert(b, "dimensiones", "idguia"));
		json(REST + "rentezo_in/pedidomaterialnota", false, b -> upsert(b, "pedidomaterial", "idimagen"));
		for (String r : new String[] { "pickin", "pickin_in_out", "recar" })
			json(REST + r, true, this::picking);
		json(REST + "arr_recar", true, this::cargas);
		json(REST + "createimafir", false, this::foto);
		json(REST + "firmafoto", true, this::foto);
		json(REST + "registro", true, this::registro);
		json(REST + "pedidoproductos", false, b -> surtido(b, false));
		json(REST + "pedidoproductos_update", false, b -> surtido(b, true));
		json(WS + "/sincroniza_info_reg.jsp", false, this::jspRegistros);
		json(WS + "/sincroniza_info_exc.jsp", false, b -> jsp(true, "lista_excepciones", datos.get("claves")));
		json(WS + "/sincroniza_info_test.jsp", false, b -> jsp("TEST".equals(texto(b, "tipoSincronizacion")), null, null));
		json(WS + "/sincroniza_envia_info.jsp", false, this::jspEnvia);
		json(WS + "/sincroniza_registro_usuario.jsp", false, this::jspPreRegistro);
		rutas.put(WS, b -> loginForma(WS, b));
		rutas.put(WS + "/loginAndroid.jsp", b -> loginForma(WS + "/loginAndroid.jsp", b));
		rutas.put(WS + "/InterchangeInfoService", this::procesa);

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		http.createContext("/", this::atiende);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- what it holds, for tests ----

	/** Bodies received on a path, in order (JSON as sent; form login and SOAP as a JSON object of their fields). */
	public synchronized List<JsonElement> recibidos(String ruta) {
		return new ArrayList<>(recibidos.getOrDefault(ruta, List.of()));
	}

	/** Movements: movimiento, movimientoreco, entrega and the records of registro, sincroniza_envia_info and procesa. */
	public synchronized List<JsonObject> movimientos() {
		return new ArrayList<>(movimientos);
	}

	/** Pickings and loads: pickin, pickin_in_out, recar and each line of arr_recar. */
	public synchronized List<JsonObject> pickings() {
		return new ArrayList<>(pickings);
	}

	/** Upserted rows by key: estatusayudante, estatusoperador, estatusvehiculo, estatuscontenedor, estatusordenservicio,
	 *  estatuspedido, dimensiones, pedidomaterial (by idimagen), casamiento (by guiaCasamiento), fotos (by idguia|rowid). */
	public synchronized Map<String, JsonObject> tabla(String nombre) {
		return new LinkedHashMap<>(tablas.getOrDefault(nombre, Map.of()));
	}

	public synchronized JsonObject ordenSurtido(String idSurtido) {
		JsonObject o = ordenes.get(llave(idSurtido));
		return o == null ? null : o.deepCopy();
	}

	/** arg0 entries taken by procesa. */
	public synchronized Set<String> interchange() {
		return new LinkedHashSet<>(interchange);
	}

	// ---- HTTP ----

	private void atiende(HttpExchange ex) throws IOException {
		String ruta = ex.getRequestURI().getPath();
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Function<String, Respuesta> f = rutas.get(ruta);
		Respuesta r;
		if (f == null)
			r = new Respuesta(404, JSON, gson.toJson(codigo("404", "No existe " + ruta)));
		else if (!"POST".equals(ex.getRequestMethod()))
			r = new Respuesta(405, JSON, gson.toJson(codigo("405", "Solo POST")));
		else
			try {
				synchronized (this) {
					r = f.apply(cuerpo);
				}
			} catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
				r = new Respuesta(400, JSON, gson.toJson(codigo("400", "Peticion invalida: " + e.getMessage())));
			} catch (RuntimeException e) {
				r = new Respuesta(500, JSON, gson.toJson(codigo("500", "Error del servidor: " + e)));
			}
		byte[] b = r.cuerpo().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", r.tipo());
		ex.sendResponseHeaders(r.estado(), b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** A JSON endpoint: the body must be a JSON object. Endpoints only httpzoid posts to (soloB) answer 400 on a refusal. */
	private void json(String ruta, boolean soloB, Function<JsonObject, JsonObject> f) {
		rutas.put(ruta, cuerpo -> {
			JsonElement e = JsonParser.parseString(cuerpo);
			if (!e.isJsonObject())
				throw new IllegalArgumentException("se espera un objeto JSON");
			recibe(ruta, e);
			JsonObject r = f.apply(e.getAsJsonObject());
			boolean rechazo = r.has("code") && !"0".equals(r.get("code").getAsString());
			return new Respuesta(soloB && rechazo ? 400 : 200, JSON, gson.toJson(r));
		});
	}

	private void recibe(String ruta, JsonElement e) {
		recibidos.computeIfAbsent(ruta, k -> new ArrayList<>()).add(e);
	}

	// ---- configura_android ----

	private JsonObject acceso(JsonObject b) {
		JsonObject u = usuario(texto(b, "login"), texto(b, "password"));
		if (u == null)
			return codigo("1", "Usuario o password invalidos");
		JsonObject r = catalogos(codigo("0", "Usuario " + u.get("login").getAsString() + " registrado"));
		r.add("usuario", datosUsuario(u, false));
		r.add("arr_perfiles", datos.getAsJsonObject("perfiles").get(u.get("perfil").getAsString()));
		return r;
	}

	private JsonObject catalogos(JsonObject r) {
		r.add("claves", datos.get("claves"));
		r.add("registros", datos.get("registros"));
		return r;
	}

	/** Login compared without case (the app logs in offline that way), password as typed; both trimmed. */
	private JsonObject usuario(String login, String password) {
		for (JsonElement e : datos.getAsJsonArray("usuarios")) {
			JsonObject u = e.getAsJsonObject();
			if (login != null && password != null && u.get("login").getAsString().equalsIgnoreCase(login.trim())
					&& u.get("password").getAsString().equals(password.trim()))
				return u;
		}
		return null;
	}

	private JsonObject datosUsuario(JsonObject u, boolean conPassword) {
		JsonObject r = new JsonObject();
		for (String k : CLAVES_USUARIO)
			if (u.has(k))
				r.add(k, u.get(k));
		if (conPassword)
			r.add("password", u.get("password"));
		return r;
	}

	// ---- REST: movements, statuses, pickings, photos ----

	private JsonObject movimiento(JsonObject b) {
		movimientos.add(b);
		return codigo("0", "Movimiento recibido");
	}

	/** Guides (one per line of idguia) paired to guiaCasamiento. */
	private JsonObject casamiento(JsonObject b) {
		String maestra = texto(b, "guiaCasamiento");
		if (maestra == null || maestra.isBlank())
			return codigo("1", "Falta guiaCasamiento");
		JsonObject par = tablas.computeIfAbsent("casamiento", k -> new LinkedHashMap<>()).computeIfAbsent(llave(maestra), k -> {
			JsonObject p = new JsonObject();
			p.addProperty("guiaCasamiento", llave(maestra));
			p.add("guias", new JsonArray());
			return p;
		});
		JsonArray guias = par.getAsJsonArray("guias");
		for (String g : partes(texto(b, "idguia")))
			if (!guias.contains(new JsonPrimitive(g)))
				guias.add(g);
		return codigo("0", "Casamiento de " + guias.size() + " guias con " + llave(maestra));
	}

	/** Stores the body under each id found in the first non-blank key field (a list split by line, comma, ';' or '|'). */
	private JsonObject upsert(JsonObject b, String tabla, String... campos) {
		for (String c : campos) {
			List<String> ids = partes(texto(b, c));
			if (ids.isEmpty())
				continue;
			for (String id : ids)
				tablas.computeIfAbsent(tabla, k -> new LinkedHashMap<>()).put(id, b);
			return codigo("0", "Se actualizo " + tabla + " de " + String.join(",", ids));
		}
		return codigo("1", "Falta " + String.join(" o ", campos));
	}

	private JsonObject picking(JsonObject b) {
		pickings.add(b);
		return codigo("0", "Picking recibido");
	}

	private JsonObject cargas(JsonObject b) {
		if (!b.has("lista") || !b.get("lista").isJsonArray())
			return codigo("1", "Falta lista");
		for (JsonElement e : b.getAsJsonArray("lista"))
			pickings.add(e.getAsJsonObject());
		return codigo("0", b.getAsJsonArray("lista").size() + " lineas de carga recibidas");
	}

	/** A photo or signature, by guide and local row; a blank idguia (the app's opening placeholder) stores nothing. */
	private JsonObject foto(JsonObject b) {
		String guia = texto(b, "idguia");
		if (guia == null || guia.isBlank())
			return codigo("0", "Sin imagen");
		tablas.computeIfAbsent("fotos", k -> new LinkedHashMap<>()).put(guia.trim() + "|" + texto(b, "rowid"), b);
		return codigo("0", "Imagen de " + guia.trim() + " recibida");
	}

	/** The body is {"lista":[{idGuia, idMovimiento, ri}]}, each ri the JSON the app stored for that movement. */
	private JsonObject registro(JsonObject b) {
		if (!b.has("lista") || !b.get("lista").isJsonArray())
			return codigo("1", "Falta lista");
		List<JsonObject> nuevos = new ArrayList<>();
		for (JsonElement e : b.getAsJsonArray("lista")) {
			JsonObject m = movimientoDe(texto(e.getAsJsonObject(), "ri"));
			if (m == null)
				return codigo("2", "Registro invalido de la guia " + texto(e.getAsJsonObject(), "idGuia"));
			nuevos.add(m);
		}
		movimientos.addAll(nuevos);
		return codigo("0", nuevos.size() + " registros recibidos");
	}

	/** A record as the app keeps it: JSON text, or "tipo|valor|..." text; null when it is neither. */
	private static JsonObject movimientoDe(String ri) {
		if (ri == null || ri.isBlank())
			return null;
		try {
			JsonElement e = JsonParser.parseString(ri);
			if (e.isJsonObject())
				return e.getAsJsonObject();
		} catch (RuntimeException e) {
		}
		if (!ri.contains("|"))
			return null;
		JsonObject m = new JsonObject();
		m.addProperty("tipoMovimiento", ri.substring(0, ri.indexOf('|')));
		m.addProperty("registro", ri);
		return m;
	}

	// ---- supply orders ----

	private JsonObject surtido(JsonObject b, boolean confirma) {
		String id = texto(b, "id_surtido") != null ? texto(b, "id_surtido") : texto(b, "idPedido");
		JsonObject orden = id == null ? null : ordenes.get(llave(id));
		if (orden == null)
			return codigo("1", "No existe la orden de surtido " + id);
		String mensaje = "Orden de surtido " + orden.get("id_surtido").getAsString();
		if (confirma) {
			String sku = texto(b, "sku");
			JsonObject producto = null;
			for (JsonElement p : orden.getAsJsonArray("productos"))
				if (sku != null && p.getAsJsonObject().get("sku").getAsString().equalsIgnoreCase(sku.trim()))
					producto = p.getAsJsonObject();
			if (producto == null)
				return codigo("2", "El SKU " + sku + " no pertenece a la orden de surtido " + id);
			int solicitada = producto.get("cantidad_solicitada").getAsInt();
			int surtida = producto.get("cantidad_surtida").getAsInt();
			if (surtida >= solicitada)
				return codigo("3", "El SKU " + sku + " ya esta completo (" + surtida + " de " + solicitada + ")");
			producto.addProperty("cantidad_surtida", surtida + 1);
			mensaje = "SKU " + producto.get("sku").getAsString() + " surtido " + (surtida + 1) + " de " + solicitada;
		}
		JsonObject r = codigo("0", mensaje);
		r.add("ordensurtido", orden.deepCopy());
		return r;
	}

	// ---- JSP pages, Gson shapes of com.zalsafen.json.* ----

	private JsonObject jsp(boolean ok, String lista, JsonElement valor) {
		JsonObject r = new JsonObject();
		r.addProperty("isOK", ok);
		if (lista != null)
			r.add(lista, valor);
		return r;
	}

	/** InfoRegistroDto is read by Gson: cverequerida must be a JSON boolean there. */
	private JsonObject jspRegistros(JsonObject b) {
		JsonArray l = new JsonArray();
		for (JsonElement e : datos.getAsJsonArray("registros")) {
			JsonObject reg = e.getAsJsonObject().deepCopy();
			String c = reg.get("cverequerida").getAsString();
			reg.addProperty("cverequerida", "1".equals(c) || "true".equalsIgnoreCase(c));
			l.add(reg);
		}
		return jsp(true, "lista_regitros", l);
	}

	/** {"lista_regitros":[{idMovimiento, ri}]}: OK when every record is taken. */
	private JsonObject jspEnvia(JsonObject b) {
		boolean ok = b.has("lista_regitros") && b.get("lista_regitros").isJsonArray() && b.getAsJsonArray("lista_regitros").size() > 0;
		List<JsonObject> nuevos = new ArrayList<>();
		for (JsonElement e : ok ? b.getAsJsonArray("lista_regitros") : new JsonArray()) {
			JsonObject m = movimientoDe(texto(e.getAsJsonObject(), "ri"));
			ok &= m != null;
			nuevos.add(m);
		}
		if (ok)
			movimientos.addAll(nuevos);
		return jsp(ok, null, null);
	}

	/** An unknown user comes back with entidad -1, which the app reads as a refusal. */
	private JsonObject jspPreRegistro(JsonObject b) {
		JsonObject u = usuario(texto(b, "login"), texto(b, "password"));
		JsonObject usuario = u != null ? datosUsuario(u, true) : new JsonObject();
		if (u == null)
			usuario.addProperty("entidad", -1);
		return jsp(u != null, "usuario", usuario);
	}

	// ---- form login ----

	private Respuesta loginForma(String ruta, String cuerpo) {
		JsonObject forma = new JsonObject();
		for (String par : cuerpo.split("&"))
			if (par.contains("="))
				forma.addProperty(URLDecoder.decode(par.substring(0, par.indexOf('=')), StandardCharsets.UTF_8),
						URLDecoder.decode(par.substring(par.indexOf('=') + 1), StandardCharsets.UTF_8));
		recibe(ruta, forma);
		JsonObject u = usuario(texto(forma, "usuario"), texto(forma, "password"));
		JsonObject r = new JsonObject();
		r.addProperty("logstatus", u == null ? 0 : 1);
		if (u != null)
			for (String k : new String[] { "nombre", "empresa", "entidad", "organizacion", "ctracopi", "bodega" })
				r.add(k, u.get(k));
		JsonArray a = new JsonArray();
		a.add(r);
		return new Respuesta(200, JSON, gson.toJson(a));
	}

	// ---- SOAP procesa ----

	/** arg0 = records, arg1 = user context; answers the arg0 entries it did not take (blank, unreadable or already held). */
	private Respuesta procesa(String xml) {
		List<String> arg0 = new ArrayList<>(), arg1 = new ArrayList<>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			if (!"Envelope".equals(d.getDocumentElement().getLocalName()))
				throw new IllegalArgumentException("falta Envelope");
			NodeList l = d.getElementsByTagNameNS(NS, "procesa");
			if (l.getLength() != 1)
				throw new IllegalArgumentException("falta procesa de " + NS);
			for (Node n = l.item(0).getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element e) {
					if ("arg0".equals(e.getLocalName()))
						arg0.add(e.getTextContent());
					else if ("arg1".equals(e.getLocalName()))
						arg1.add(e.getTextContent());
					else
						throw new IllegalArgumentException("elemento inesperado " + e.getLocalName());
				}
		} catch (Exception e) {
			return new Respuesta(500, XML, sobre("<S:Fault><faultcode>S:Client</faultcode><faultstring>"
					+ escapa("Peticion procesa invalida: " + e.getMessage()) + "</faultstring></S:Fault>"));
		}
		JsonObject recibido = new JsonObject();
		recibido.add("arg0", gson.toJsonTree(arg0));
		recibido.add("arg1", gson.toJsonTree(arg1));
		recibe(WS + "/InterchangeInfoService", recibido);
		StringBuilder rechazados = new StringBuilder();
		for (String ri : arg0) {
			JsonObject m = movimientoDe(ri);
			if (m == null || !interchange.add(ri))
				rechazados.append("<return>").append(escapa(ri)).append("</return>");
			else
				movimientos.add(m);
		}
		return new Respuesta(200, XML, sobre("<ns2:procesaResponse xmlns:ns2=\"" + NS + "\">" + rechazados + "</ns2:procesaResponse>"));
	}

	private static String sobre(String cuerpo) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ cuerpo + "</S:Body></S:Envelope>";
	}

	private static String escapa(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- small helpers ----

	private static JsonObject codigo(String code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("message", message);
		return r;
	}

	private static String texto(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	private static String llave(String id) {
		return id.trim().toUpperCase();
	}

	private static List<String> partes(String lista) {
		List<String> r = new ArrayList<>();
		if (lista != null)
			for (String p : lista.split("[\\r\\n,;|]+"))
				if (!p.isBlank())
					r.add(p.trim());
		return r;
	}
}
