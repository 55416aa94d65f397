// Stand-in for the app's config server (www.config-server.example can't be had here): a JDK HTTPS
// server on port 443 of this machine that serves the files under stubs/, with the self-signed
// certificate that prepara.sh makes. The runs point the name here with -Djdk.net.hosts.file.
package servidor;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorConfig {

	// Arranca el servidor; si el puerto ya lo sirve otro arranque de este proceso, no hace nada
	public static void arranca() throws Exception {
		char[] clave = "servidor".toCharArray();
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		try (InputStream entrada = new FileInputStream("target/servidor.jks")) {
			almacen.load(entrada, clave);
		}
		KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		claves.init(almacen, clave);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(claves.getKeyManagers(), null, null);
		HttpsServer servidor;
		try {
			servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			return;
		}
		servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servidor.createContext("/", intercambio -> {
			Path fichero = Paths.get("stubs", intercambio.getRequestURI().getPath());
			if (!Files.isRegularFile(fichero)) {
				intercambio.sendResponseHeaders(404, -1);
				intercambio.close();
				return;
			}
			byte[] cuerpo = Files.readAllBytes(fichero);
			intercambio.getResponseHeaders().set("Content-Type", fichero.toString().endsWith(".json") ? "application/json" : "image/png");
			intercambio.sendResponseHeaders(200, cuerpo.length);
			try (OutputStream salida = intercambio.getResponseBody()) {
				salida.write(cuerpo);
			}
		});
		servidor.start();
	}
}
